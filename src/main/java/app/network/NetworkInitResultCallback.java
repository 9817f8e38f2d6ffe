/*
 * Runs after the manager's init step finishes, on behalf of a request that was waiting for it. If
 * an init response is present, the request goes back to the front of the queue and the task
 * listener gets onResult. Otherwise the request is failed with an ApiError and the listener gets
 * the error.
 */
package app.network;

import app.diagnostics.FileLogger;
import app.net.fonts.ApiError;
import app.net.fonts.ApiTask;

public class NetworkInitResultCallback implements NetworkTask.TaskCallback {
    public final NetworkManager manager;
    public final ApiTask request;

    public NetworkInitResultCallback(NetworkManager manager, ApiTask request) {
        this.manager = manager;
        this.request = request;
    }

    @Override
    public void error(Exception e) {
        this.request.onError(new ApiError(null, e));
        this.manager.taskListener.error(e);
    }

    @Override
    public void onResult(Void aVoid) {
        if (manager.initResponse != null) {
            manager.taskQueue.addFirst(this.request);
            this.manager.taskListener.onResult(aVoid);
        } else {
            Exception e = new Exception("NetworkManager can't initialize.");
            this.request.onError(new ApiError(null, e));
            this.manager.taskListener.error(e);
        }
    }

    @Override
    public void onCancel(Void param) {
        FileLogger.error("NetworkManager", "[runNext]  Not expected code path, asyncInitTask can't be cancelled");
        this.manager.taskListener.onCancel(param);
    }
}
