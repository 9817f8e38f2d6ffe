/*
 * Receives the result of the notice fetch and feeds a successful response into the manager's
 * cache. Success and error both clear the manager's regTask, while cancellation leaves it set.
 */
package app.network;

import app.net.fonts.ApiError;
import app.net.fonts.NoticeResponse;
import app.net.fonts.NoticeTask;

public class NetworkLoadCallback implements NoticeTask.NoticeCallback {
    public final NetworkManager manager;

    public NetworkLoadCallback(NetworkManager manager) {
        this.manager = manager;
    }

    @Override
    public void onResult(NoticeResponse response) {
        manager.cache.update(response);
        manager.regTask = null;
    }

    @Override
    public void error(ApiError e) {
        manager.regTask = null;
    }

    @Override
    public void onCancel(Void cancel) {
    }
}
