/*
 * A lighter registration callback. It only records the init response on success and clears it on
 * failure, with no retry and without touching the manager's init task; cancellation is ignored.
 */
package app.network;

import app.diagnostics.FileLogger;
import app.net.fonts.ApiError;
import app.net.fonts.DeviceRegisterTask;
import app.net.fonts.InitResponse;

public class NetworkInitListener implements DeviceRegisterTask.DeviceRegisterCallback {
    public final NetworkManager manager;

    public NetworkInitListener(NetworkManager manager) {
        this.manager = manager;
    }

    @Override
    public void onResult(InitResponse resp) {
        FileLogger.debug("NetworkManager", "InitTask complete");
        manager.initResponse = resp;
    }

    @Override
    public void error(ApiError e) {
        manager.initResponse = null;
        FileLogger.error("NetworkManager", "InitTask error: " + e);
    }

    @Override
    public void onCancel(Void cancel) {
    }
}
