/*
 * Logs each received media broadcast, with its action and data URI, under the owning monitor's log
 * tag, and does nothing else.
 */
package app.cloud.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * NetworkMonitor registers this receiver for media mount, eject and scanner broadcasts.
 */
class MediaReceiver extends BroadcastReceiver {
    /**
     * Read only to look up that log tag.
     */
    private final NetworkMonitor owner;
    MediaReceiver(NetworkMonitor owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(NetworkMonitor.getTag(owner), "mMediaReceiver Received " + intent.getAction() + " " + intent.getData());
    }
}
