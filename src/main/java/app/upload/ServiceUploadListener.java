/*
 * Turns per-file upload events into the service's bookkeeping. Each event looks up the file's
 * RetryableTask in the map the service keeps for its mode. On success or final failure the task is
 * removed from that map, its callback is notified and the mode's stats are updated. The service
 * then either finishes the batch or refreshes its status. Every method is synchronized on this
 * listener, so events for different files are applied one at a time.
 */
package app.upload;

import android.util.Log;

import app.cloud.api.RetryableTask;

import com.torletro.mediacloud.upload.UploadService;

public class ServiceUploadListener implements UploadJob.UploadListener {
    public final UploadService service;

    public ServiceUploadListener(UploadService service) {
        this.service = service;
    }

    @Override
    public synchronized void onComplete(String localUri, UploadJob.UploadMode mode) {
        // Removing the task first means a second completion for the same URI finds null and is
        // ignored.
        RetryableTask task = service.tasksFor(mode).remove(localUri);
        if (task == null) {
            return;
        }

        if (task.getCallback() != null) {
            task.getCallback().notifyComplete(localUri);
        }

        //update service stats
        service.statsFor(mode).onSuccess();

        if (service.isFinished(mode)) {
            service.scheduleRetry(mode);
        } else {
            service.notifyStatus(mode);
        }
    }

    @Override
    public synchronized void onError(String localUri, UploadJob.UploadMode mode, Exception ex) {
        // An interrupted upload leaves its task in the map and changes no stats or status.
        if (ex != null && ex instanceof InterruptedException) {
            // task was interrupted
            return;
        }

        Log.v(UploadService.logTag, "UpdateListener listener failed : " + localUri);

        RetryableTask task = service.tasksFor(mode).remove(localUri);
        if (task == null) {
            return;
        }

        if (task.shouldRetry()) {
            // The task leaves the map now and comes back through RetryUploadTask after 25000 ms,
            // that is 25 seconds, when the service retries it.
            service.rescheduleTimer.schedule(
                new RetryUploadTask(this, localUri, task, mode), 25000L);
        } else {
            if (task.getCallback() != null) {
                task.getCallback().notifyError(ex);
            }

            //update service stats
            service.statsFor(mode).onFailure();

            // The last outstanding task hands its error to scheduleRetry. Otherwise the error is
            // reported while other tasks still run.
            if (service.isFinished(mode)) {
                service.scheduleRetry(mode, ex);
            } else {
                service.reportStatus(mode, ex);
            }
        }
    }

    @Override
    public synchronized void onProgress(String localUri, UploadJob.UploadMode mode, float progress) {
        // Uses get, not remove, because progress arrives while the upload is still running;
        // progress for an unknown URI is dropped.
        RetryableTask task = service.tasksFor(mode).get(localUri);
        if (task == null) {
            return;
        }

        //update service stats
        service.statsFor(mode).addProgress(progress);
        service.notifyStatus(mode);
    }

}
