/*
 * Waits for the cloud client's startInit future, then passes the SIGN_IN_URL endpoint address to
 * the callback. No user is loaded first, and any failure reaches the callback as a CloudException.
 */
package app.cloud.api;

import app.diagnostics.AsyncCallback;

public class SignInUrlTask implements Runnable {
    public final CloudClient2 client;
    public final AsyncCallback<String, CloudException> callback;

    public SignInUrlTask(CloudClient2 client, AsyncCallback<String, CloudException> callback) {
        this.client = client;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            CloudClient.getInstance(CloudClient2.getContext(client)).startInit().get();
            callback.notifyComplete(ApiMethod.SIGN_IN_URL.getUrl());
        } catch (Exception ex) {
            callback.notifyError(CloudException.fromException(ex));
        }
    }
}
