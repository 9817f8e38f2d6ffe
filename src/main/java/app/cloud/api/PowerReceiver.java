/*
 * Logs each power broadcast's action under the owning monitor's log tag, then notifies the
 * monitor's power observers.
 */
package app.cloud.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * NetworkMonitor registers this receiver for battery low/okay and power connected/disconnected.
 */
class PowerReceiver extends BroadcastReceiver {
    private final NetworkMonitor owner;
    PowerReceiver(NetworkMonitor owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(NetworkMonitor.getTag(owner), "mPowerReceiver Received " + intent.getAction());
        // Runs for every action with a null argument, so observers learn only that power state
        // changed, not which broadcast arrived.
        NetworkMonitor.getPowerObservers(owner).notifyChange(null);
    }
}
