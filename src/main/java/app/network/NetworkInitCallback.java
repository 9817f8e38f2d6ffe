/*
 * Handles the outcome of the device registration task for NetworkManager. On success it stores the
 * response, clears the pending init task, applies the notification setting and initializes
 * UnoUtil. On failure it pushes the same init task back to the head of the manager's queue and
 * sleeps for a random delay, at most three times.
 */
package app.network;

import android.content.Context;

import app.diagnostics.FileLogger;
import app.iap.UnoUtil;
import app.net.fonts.ApiError;
import app.net.fonts.DeviceRegisterTask;
import app.net.fonts.InitResponse;
import app.util.SettingsStore;

import com.torletro.powerdirector.App;

public class NetworkInitCallback implements DeviceRegisterTask.DeviceRegisterCallback {
    public final NetworkManager manager;
    public final Context context;
    public int retryCount;

    public NetworkInitCallback(NetworkManager manager, Context context) {
        this.manager = manager;
        this.context = context;
        // Allows three retries after the first failure, and each error consumes one.
        this.retryCount = 3;
    }

    @Override
    public void onResult(InitResponse resp) {
        FileLogger.debug("NetworkManager", "InitTask complete");
        manager.initResponse = resp;
        manager.initTask = null;
        SettingsStore.getShowNotification(App.getAppContext(), manager.initResponse.getNotificationSetting());
        // The guard keeps UnoUtil from being initialized a second time if init completes again.
        if (!UnoUtil.isInitialized()) {
            UnoUtil.initialize(context);
        }
    }

    @Override
    public void error(ApiError e) {
        FileLogger.error("NetworkManager", "InitTask error: " + e);

        manager.initResponse = null;
        if (retryCount > 0) {
            FileLogger.error("NetworkManager", "InitTask init again: " + retryCount);
            --retryCount;
            // Re-queued at the front so the init task runs again before any other queued request.
            manager.taskQueue.addFirst(manager.initTask);
            try {
                int delayTime = manager.randomDelay();
                FileLogger.error("NetworkManager", "InitTask sleep: " + delayTime);
                Thread.sleep(delayTime);
            } catch (InterruptedException ex) {
                FileLogger.errorWithThrowable("NetworkManager", "InitTask InterruptedException: ", ex);
                // Restores the interrupt flag, which catching InterruptedException clears.
                Thread.currentThread().interrupt();
            }
        } else {
            FileLogger.error("NetworkManager", "mInitTask retryCount <= 0");
        }
    }

    @Override
    public void onCancel(Void cancel) {
    }
}
