/*
 * Forwards each connectivity broadcast to the owning monitor's connectivity observers as a Boolean
 * that is true when the device has no connection.
 */
package app.cloud.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

class ConnectivityReceiver extends BroadcastReceiver {
    private final NetworkMonitor owner;
    ConnectivityReceiver(NetworkMonitor owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra reads as false, meaning a connection is assumed.
        boolean isDown = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
        NetworkMonitor.getConnectivityObservers(owner).notifyChange(isDown);
    }
}
