/*
 * When capability detection reports done, marks remote config as syncing and sends a broadcast
 * intent whose action is App.detectCapabilityAction.
 */
package app.editor;

import android.content.Intent;

import app.iap.DeviceCapabilityManager;
import com.torletro.powerdirector.App;

public class BroadcastCallback implements DeviceCapabilityManager.DoneCallback
{
    public final App app;

    public BroadcastCallback(App app)
    {
        this.app = app;
    }

    @Override
    public void onDone()
    {
        // The flag is set before the broadcast goes out, so receivers already see it set.
        App.remoteConfigSyncing.set(true);

        Intent intent = new Intent();
        intent.setAction(App.detectCapabilityAction);
        this.app.sendBroadcast(intent);
    }
}
