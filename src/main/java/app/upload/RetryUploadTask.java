/*
 * Timer task that resubmits one failed upload after the delay ServiceUploadListener.onError
 * schedules it with. When it runs, it hands the key, task and mode back to the service reached
 * through the listener.
 */
package app.upload;

import app.cloud.api.RetryableTask;

import com.torletro.mediacloud.upload.UploadService;

import java.util.TimerTask;

public class RetryUploadTask extends TimerTask {
    public final ServiceUploadListener listener;
    public final String key;
    public final RetryableTask task;
    public final UploadJob.UploadMode mode;

    public RetryUploadTask(ServiceUploadListener listener, String key, RetryableTask task, UploadJob.UploadMode mode) {
        this.listener = listener;
        this.key = key;
        this.task = task;
        this.mode = mode;
    }

    @Override
    public void run() {
        listener.service.retryTask(key, task, mode);
    }

}
