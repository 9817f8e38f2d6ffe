/*
 * On a pool thread, loads the user, asks the cloud client for the set of integer ids it lists for
 * uploads at the path, blocks for that set and passes it to the callback. Failures are logged and
 * sent as a CloudException.
 */
package app.cloud.api;

import android.util.Log;

import app.diagnostics.AsyncCallback;

import java.util.Set;

public class ListUploadTask implements Runnable {
    public final CloudClient2 client;
    public final String path;
    public final AsyncCallback<Set<Integer>, CloudException> callback;

    public ListUploadTask(CloudClient2 client, String path, AsyncCallback<Set<Integer>, CloudException> callback) {
        this.client = client;
        this.path = path;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            CloudClient2.ensureLoaded(client);
            Set<Integer> ids = CloudClient.getInstance(CloudClient2.getContext(client)).listUpload(path).get();
            callback.notifyComplete(ids);
        } catch (Exception ex) {
            Log.e(CloudClient2.getTag(), "listUpload failed: " + ex.getMessage());
            callback.notifyError(CloudException.fromException(ex));
        }
    }
}
