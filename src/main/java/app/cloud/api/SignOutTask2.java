package app.cloud.api;

import android.util.Log;

import app.event.WarnEvent;
import app.diagnostics.AsyncCallback;

/**
 * Signs out: drops the authorization and the user, clears the local tables,
 * signs out the cloud client and cancels the sync task. The database object
 * itself is kept.
 */
public class SignOutTask2 implements Runnable {

    public final CloudClient2 client;
    public final AsyncCallback<Void, Void> callback;

    public SignOutTask2(CloudClient2 client, AsyncCallback<Void, Void> callback) {
        this.client = client;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            /*
             * Drop the authorization request and the signed-in user.
             */
            CloudClient2.setAuthTask(client, null);
            // With both authTask and user null, the next loadUser cannot take its early return. It
            // reads the stored key again, from tables cleared below.
            CloudClient2.setUser(client, null);
            /*
             * Clear the local tables.
             */
            CloudClient2.getApi(client).clearTables();
            /*
             * Sign out the cloud client.
             */
            CloudClient.getInstance(CloudClient2.getContext(client)).signOut();
            /*
             * Cancel the sync task.
             */
            if (CloudClient2.getSyncTask(client) != null) {
                CloudClient2.getSyncTask(client).cancel(true);
            }
            // Sent before userId is reset, so listeners receive the id of the account being signed
            // out.
            CloudClient2.dispatchEvent(client, new WarnEvent(client, CloudClient2.getUserId(client)));
            // Reset userId
            CloudClient2.setUserId(client, -1);
            if (callback != null) {
                callback.notifyComplete(null);
            }
        } catch (Exception ex) {
            Log.e(CloudClient2.getTag(), "signOut failed: " + ex.getMessage());
            if (callback != null) {
                // The error type is Void, so null is the only thing to pass.
                callback.notifyError(null);
            }
        }
    }
}
