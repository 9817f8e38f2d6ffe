/*
 * Reports success when a user can be loaded, or when forceRefresh is set and userId is already
 * positive, in which case no loading is tried; a failed load reaches the callback converted to
 * CloudException.
 */
package app.cloud.api;

import android.util.Log;

import app.diagnostics.AsyncCallback;

public class IsSignedInTask implements Runnable {
    public final CloudClient2 client;
    public final boolean forceRefresh;
    public final AsyncCallback<Void, CloudException> callback;

    public IsSignedInTask(CloudClient2 client, boolean forceRefresh, AsyncCallback<Void, CloudException> callback) {
        this.client = client;
        this.forceRefresh = forceRefresh;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            // With forceRefresh true and userId 5, loadUser is skipped; with userId -1 the user is
            // loaded as usual.
            if (forceRefresh && CloudClient2.getUserId(client) > 0) {

            } else {
                CloudClient2.ensureLoaded(client);
            }
            callback.notifyComplete(null);
        } catch (Exception ex) {
            Log.e(CloudClient2.getTag(), "isSignedIn failed: " + ex.getMessage());
            callback.notifyError(CloudException.fromException(ex));
        }
    }
}
