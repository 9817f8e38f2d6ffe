/*
 * Timer task that closes out a batch for one upload mode, but only if the service reports that
 * mode finished when the task runs; otherwise the run does nothing. It reports the status with the
 * failure given at construction, then resets that mode's uploads. After a manual batch it also
 * resumes auto uploads.
 */
package app.upload;

import android.util.Log;

import com.torletro.mediacloud.upload.UploadService;

import java.util.TimerTask;

public class JobDoneTask extends TimerTask {
    public final UploadService service;
    public final UploadJob.UploadMode mode;
    public final Exception failure;

    public JobDoneTask(UploadService service, UploadJob.UploadMode mode, Exception failure) {
        this.service = service;
        this.mode = mode;
        this.failure = failure;
    }

    @Override
    public void run() {
        if (service.isFinished(mode)) {
            Log.v(UploadService.logTag, "All jobs done at " + mode.name());
            service.reportStatus(mode, failure);
            service.resetUploads(mode);

            if (UploadJob.UploadMode.MANUAL == mode) {
                // resume auto uploads once the manual jobs are done
                service.resumeUploads(UploadJob.UploadMode.AUTO);
            }
        }
    }
}
