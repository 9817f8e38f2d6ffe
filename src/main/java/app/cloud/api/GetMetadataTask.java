/*
 * Answers a metadata query from the local database on a pool thread, optionally after the sync
 * task finishes; it never contacts the cloud itself.
 */
package app.cloud.api;

import android.util.Log;

import c.d.i.model.FileMetadata;
import app.diagnostics.AsyncCallback;

public class GetMetadataTask implements Runnable {
    public final CloudClient2 client;
    public final boolean forceRefresh;
    public final String path;
    public final AsyncCallback<FileMetadata, CloudException> callback;

    public GetMetadataTask(CloudClient2 client, boolean forceRefresh, String path, AsyncCallback<FileMetadata, CloudException> callback) {
        this.client = client;
        this.forceRefresh = forceRefresh;
        this.path = path;
        this.callback = callback;
    }

    @Override
    public void run() {
        FileMetadata metadata;
        try {
            /*
             * Wait for the sync task to finish
             */
            if (forceRefresh) {
                // A forced refresh only waits for syncTask; if there is none, or it fails, the
                // read below still goes ahead.
                CloudClient2.waitForSyncTask(client);
            }
            /*
             * Read the metadata from the local database
             */
            metadata = CloudClient2.fetchMetadata(client, path);
            // A null read becomes a PATH_NOT_EXISTED error, so the success path of the callback
            // never receives null.
            if (metadata != null) {
                callback.notifyComplete(metadata);
            } else {
                callback.notifyError(new CloudException(ErrorCode.PATH_NOT_EXISTED,
                        "Path [" + path + "] doesn't exist"));
            }
        } catch (Exception ex) {
            Log.e(CloudClient2.getTag(), "getMetadata failed: " + ex.getMessage());
            callback.notifyError(CloudException.fromException(ex));
        }
    }
}
