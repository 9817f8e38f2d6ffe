package app.network;

import app.diagnostics.FileLogger;
import app.net.fonts.ApiError;
import app.net.fonts.DeviceRegisterTask;
import app.net.fonts.InitResponse;

/**
 * Records the response only. There is no retry and no settings read, and the init task is not
 * cleared.
 */
public class NetworkInitListener implements DeviceRegisterTask.DeviceRegisterCallback {
    public final NetworkManager manager;

    public NetworkInitListener(NetworkManager manager) {
        this.manager = manager;
    }

    @Override
    public void onInitSuccess(InitResponse resp) {
        FileLogger.debug("NetworkManager", "InitTask complete");
        NetworkManager.setInitResponse(manager, resp);
    }

    @Override
    public void error(ApiError e) {
        NetworkManager.setInitResponse(manager, null);
        FileLogger.error("NetworkManager", "InitTask error: " + e);
    }
}
