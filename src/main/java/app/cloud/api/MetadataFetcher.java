/*
 * Turns the callback-based getMetadataAsync into a blocking call. The caller's thread waits on a
 * shared flag until the callback, running on a pool thread, stores either a result or an error and
 * wakes it. The metadata is then returned, or the error rethrown.
 */
package app.cloud.api;

import android.content.Context;
import android.util.Log;

import c.d.i.model.FileMetadata;
import app.diagnostics.AsyncCallback;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/*
 * A synchronous getMetadata caller.
 */
public class MetadataFetcher {

    public static final String logTag = "k";
    /*
     * Synchronously get metadata for the specified file/folder.
     */
    public static FileMetadata getMetadata(Context context, final String path, boolean useCache)
            throws Exception {
        final AtomicReference<FileMetadata> newMetadata = new AtomicReference<FileMetadata>();
        final AtomicReference<CloudException> exception = new AtomicReference<CloudException>();
        final AtomicBoolean waiting = new AtomicBoolean(true);
        CloudClient2 client = CloudClient2.getInstance(context);
        try {
            // useCache is passed on as forceRefresh, so true makes the task wait for the sync task
            // before reading.
            client.getMetadataAsync(path, useCache, new AsyncCallback<FileMetadata, CloudException>() {
                @Override
                public void onComplete(FileMetadata result) {
                    newMetadata.set(result);
                    /*
                     * Notify the waiting thread to continue, no matter
                     * the request succeed or failed.
                     */
                    synchronized (waiting) {
                        // The flag is set under the same lock the waiter checks it with, so a
                        // result that arrives before the wait begins is not lost: the loop sees
                        // false and never waits.
                        waiting.set(false);
                        waiting.notify();
                    }
                }

                @Override
                public void onError(CloudException ex) {
                    exception.set(ex);
                    /*
                     * Notify the waiting thread to continue, no matter
                     * the request succeed or failed.
                     */
                    synchronized (waiting) {
                        waiting.set(false);
                        waiting.notify();
                    }
                }
            });
            /*
             * Wait until the notification came
             */
            synchronized (waiting) {
                // A loop rather than a single wait, so a spurious wakeup re-checks the flag and
                // goes back to waiting.
                while (waiting.get()) {
                    waiting.wait();
                }
            }

            /*
             * Return the response if successful
             */
            FileMetadata metadata = newMetadata.get();
            // A stored error is rethrown as the CloudException itself; when neither a result nor
            // an error was stored, null is returned after a debug log.
            if (metadata != null) {
                return metadata;
            } else {
                CloudException ex = exception.get();
                if (ex != null) {
                    throw ex;
                }
                else {
                    Log.d(logTag, "getMetadata but nothing returned. It should not go here!");
                }
                return null;
            }

        } catch (Exception ex) {
            // Logs and rethrows unchanged, including an InterruptedException raised by the wait.
            Log.e(logTag, "getMetadata failed: " + ex.getMessage());
            throw ex;
        }
    }
}
