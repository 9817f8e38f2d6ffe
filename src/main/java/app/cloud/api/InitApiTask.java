/*
 * Queued by the client's constructor. It opens the local database, stores the count of its files
 * into userId and tries to load the signed-in user. Nothing happens once the context has been
 * cleared, and failures are only logged.
 */
package app.cloud.api;

import android.util.Log;

public class InitApiTask implements Runnable {
    public final CloudClient2 client;

    public InitApiTask(CloudClient2 client) {
        this.client = client;
    }

    @Override
    public void run() {
        try {
            if (CloudClient2.getContext(client) != null) {
                CloudClient2.setApi(client, new CloudDatabase(CloudClient2.getContext(client)));
                int nfiles = CloudClient2.getApi(client).countFiles();
                CloudClient2.setUserId(client, nfiles);
                /*
                 * Load the signed-in user
                 */
                CloudClient2.ensureLoaded(client);
            }
        } catch (Exception ex) {
            Log.w(CloudClient2.getTag(), "initAPI failed: " + ex.getMessage());
        }
    }
}
