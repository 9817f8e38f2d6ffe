package app.cloud.api;

import app.event.InfoEvent;
import app.diagnostics.AsyncCallback;

/**
 * Authorizes with the token, then dispatches an InfoEvent carrying the new user's id. Any
 * failure, an empty token's IllegalArgumentException included, reaches the callback's onError.
 */
public class AuthorizeTask2 implements Runnable {
    public final CloudClient2 client;
    public final String accessToken;
    public final AsyncCallback<Void, CloudException> callback;

    public AuthorizeTask2(CloudClient2 client, String accessToken, AsyncCallback<Void, CloudException> callback) {
        this.client = client;
        this.accessToken = accessToken;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            CloudClient2.authorizeClient(client, accessToken);
            CloudClient2.dispatchEvent(client, new InfoEvent(client, CloudClient2.getUser(client).getUserId()));
            callback.notifyComplete(null);
        } catch (Exception e) {
            callback.notifyError(CloudException.fromException(e));
        }
    }
}
