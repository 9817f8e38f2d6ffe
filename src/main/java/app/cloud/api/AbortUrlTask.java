/*
 * Runs on the client's executor. It makes sure the signed-in user is loaded, asks the cloud client
 * to abort the upload at the given URL, blocks on the returned future and hands its Boolean to the
 * callback. Any failure is logged and converted with CloudException.fromException.
 */
package app.cloud.api;

import android.util.Log;

import app.diagnostics.AsyncCallback;

public class AbortUrlTask implements Runnable {
    public final CloudClient2 client;
    public final String url;
    public final AsyncCallback<Boolean, CloudException> callback;

    public AbortUrlTask(CloudClient2 client, String url, AsyncCallback<Boolean, CloudException> callback) {
        this.client = client;
        this.url = url;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            CloudClient2.ensureLoaded(client);
            Boolean result = CloudClient.getInstance(CloudClient2.getContext(client)).abortUpload(url).get();
            callback.notifyComplete(result);
        } catch (Exception ex) {
            Log.e(CloudClient2.getTag(), "abortUrl failed: " + ex.getMessage());
            if (callback != null) {
                callback.notifyError(CloudException.fromException(ex));
            }
        }
    }
}
