/*
 * Handles Wi-Fi network state broadcasts for the owning NetworkMonitor. It logs the action and
 * reads the network info and Wi-Fi state for NETWORK_STATE_CHANGED_ACTION, then signals the
 * monitor's Wi-Fi observers.
 */
package app.cloud.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

class WifiStateReceiver extends BroadcastReceiver {
    private final NetworkMonitor owner;
    WifiStateReceiver(NetworkMonitor owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.d(NetworkMonitor.getTag(owner), "mWifiReceiver Received " + action);
        // The service is looked up through the monitor's stored context rather than the context
        // passed to onReceive.
        WifiManager wifiMgr = (WifiManager) NetworkMonitor.getContext(owner).getSystemService(Context.WIFI_SERVICE);
        NetworkInfo networkInfo;
        StringBuilder strBuilder = new StringBuilder(256);

        if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
            networkInfo = (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            strBuilder.append("{\"isConnected\":").append(networkInfo.isConnected()).append(",");
            strBuilder.append("\"wifiState\":").append(wifiMgr.getWifiState()).append("}");
        }

        // Runs for every action with a null payload, so observers get only a change signal and
        // must read the Wi-Fi state themselves.
        NetworkMonitor.getWifiObservers(owner).notifyChange(null);
    }
}
