/*
 * Keeps the manager's queue moving: whether a task succeeds or fails, runNext is called to start
 * the next one, while a cancelled task only logs and does not advance the queue.
 */
package app.network;

import app.diagnostics.FileLogger;

public class NetworkRunNextCallback implements NetworkTask.TaskCallback {
    public final NetworkManager manager;

    public NetworkRunNextCallback(NetworkManager manager) {
        this.manager = manager;
    }

    @Override
    public void error(Exception e) {
        FileLogger.error("NetworkManager", "runNext");
        manager.runNext();
    }

    @Override
    public void onResult(Void result) {
        FileLogger.info("NetworkManager", "runNext");
        manager.runNext();
    }

    @Override
    public void onCancel(Void param) {
        FileLogger.debug("NetworkManager", "cancel");
    }
}
