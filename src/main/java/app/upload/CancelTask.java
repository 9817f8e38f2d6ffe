/*
 * Cancels one upload mode off the caller's thread: after waiting for the bound service, it cancels
 * that mode's recorded scans, then the service's own uploads for the mode.
 */
package app.upload;

public class CancelTask implements Runnable {
    public final UploadJob.UploadMode mode;
    public final UploadManager manager;

    public CancelTask(UploadManager manager, UploadJob.UploadMode mode) {
        this.manager = manager;
        this.mode = mode;
    }

    @Override
    public void run() {
        if (!UploadManager.isServiceReady(manager))
            return;
        UploadManager.cancelFutures(manager, mode);
        UploadManager.getService(manager).cancelAllUploads(mode);
    }
}
