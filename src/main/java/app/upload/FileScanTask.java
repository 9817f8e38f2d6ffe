/*
 * Expands a list of files and directories into individual upload requests for the bound service,
 * going one directory level deep. While it runs it holds the manager's pending count above zero,
 * which keeps UploadManager.notifyStatus from sending observer events. When it finishes, it tells
 * the listener whether every request was queued or the scan threw.
 */
package app.upload;

import app.diagnostics.AsyncCallback;

import c.d.i.model.MediaType;

import java.io.File;
import java.util.concurrent.Callable;

public class FileScanTask implements Callable<Void> {
    public final File[] files;
    public final String prefix;
    public final MediaType uploadInfo;
    public final UploadJob.UploadMode mode;
    public final AsyncCallback listener;
    public final UploadManager manager;

    public FileScanTask(UploadManager manager,
                        File[] files, String prefix, MediaType uploadInfo,
                        UploadJob.UploadMode mode, AsyncCallback listener
    ) {
        this.manager = manager;
        this.files = files;
        this.prefix = prefix;
        this.uploadInfo = uploadInfo;
        this.mode = mode;
        this.listener = listener;
    }


    @Override
    public Void call() {
        // Waiting for the service can take about three seconds; if the service never binds,
        // nothing is counted, queued or reported to the listener.
        if (!UploadManager.isServiceReady(manager))
            return null;

        UploadManager.getPendingCount(manager).incrementAndGet();

        boolean queued = false;
        try {
            for (File f : files) {
                if (!f.exists())
                    continue;

                // Only direct children of a directory are queued, under the key prefix plus the
                // directory name and a slash: for prefix "p/" and directory "a", a child file
                // lands under "p/a/". Nested directories and vanished children are skipped.
                if (f.isDirectory()) {
                    File[] children = f.listFiles();
                    if (children == null)
                        continue;
                    for (File c : children) {
                        if (!c.exists() || c.isDirectory())
                            continue;
                        UploadManager.getService(manager).upload(prefix + f.getName() + "/", c,
                                    uploadInfo, mode, null
                            );
                    }
                } else {
                    UploadManager.getService(manager).upload(prefix, f, uploadInfo, mode, null);
                }
            }
            // Reached only when every file was handed to the service, so it decides which listener
            // callback runs in the finally block.
            queued = true;
        } finally {
            UploadManager.getPendingCount(manager).decrementAndGet();

            // A scan that threw reports an error, so the caller does not wait for uploads that
            // were never queued.
            if (listener != null && queued)
                listener.notifyComplete(null);
            else if (listener != null)
                listener.notifyErrorWithNull();
        }

        return null;
    }

}
