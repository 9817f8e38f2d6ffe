/*
 * Keeps one reference-counted monitor that registers broadcast receivers for media, Wi-Fi,
 * connectivity and power events on the first acquire and unregisters them on the last release.
 * Each receiver holds the monitor, reaches its observer lists through the static accessors and
 * pushes changes to them. Callers subscribe with the add and remove methods. acquire and release
 * must be paired, and every receiver is registered and unregistered on one stored context.
 */
package app.cloud.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.util.Observable;
import java.util.Observer;

public class NetworkMonitor {
    private static NetworkMonitor instance = null;
    /**
     * Counts acquires not yet matched by a release; shared with the static instance.
     */
    private static int refCount = 0;
    private final String tag = NetworkMonitor.class.getSimpleName();

    /**
     * Generic Observable
     *
     * @param <T> The type of T
     */
    public class ObservableValue<T> extends Observable {
        public void notifyChange(T object) {
            // Observable notifies only while its changed flag is set, so the flag is set first;
            // notifyObservers clears it again.
            setChanged();
            this.notifyObservers(object);
        }
    }

    private Context context;
    private BroadcastReceiver mediaReceiver; // For mount/unmount/eject
    private BroadcastReceiver wifiMgrReceiver; // For Wifi network state
    private BroadcastReceiver connectReceiver; // For connectivity changes
    private BroadcastReceiver powerReceiver; // For battery and power connected/disconnected

    private ObservableValue<Void> powerObservers = new ObservableValue<Void>();

    /** Wifi related */
    private ObservableValue<Void> wifiObservers = new ObservableValue<Void>();
    /**
     * Created in the constructor just before connectReceiver is registered, because that receiver
     * dereferences it on every broadcast.
     */
    private ObservableValue<Boolean> connectObservers = null;

    private NetworkMonitor(Context context) {
        this.context = context;

        /* media/sdcard state change */
        mediaReceiver = new MediaReceiver(this);

        IntentFilter intentFilter;
        intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.MEDIA_MOUNTED");
        intentFilter.addAction("android.intent.action.MEDIA_UNMOUNTED");
        intentFilter.addAction("android.intent.action.MEDIA_SCANNER_STARTED");
        intentFilter.addAction("android.intent.action.MEDIA_SCANNER_FINISHED");
        intentFilter.addAction("android.intent.action.MEDIA_EJECT");
        intentFilter.addAction("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
        intentFilter.addAction("android.intent.action.MEDIA_SHARED");
        // Media intents carry a file URI. A filter with no data scheme matches only intents
        // without data, so these actions would not be delivered.
        intentFilter.addDataScheme("file");

        this.context.registerReceiver(mediaReceiver, intentFilter);

        /* Wifi mgr */
        intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        wifiMgrReceiver = new WifiStateReceiver(this);
        this.context.registerReceiver(wifiMgrReceiver, intentFilter);

        connectObservers = new ObservableValue<Boolean>();
        intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        connectReceiver = new ConnectivityReceiver(this);
        this.context.registerReceiver(connectReceiver, intentFilter);

        /* Power monitor */
        intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_BATTERY_LOW);
        intentFilter.addAction(Intent.ACTION_BATTERY_OKAY);
        intentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
        intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        powerReceiver = new PowerReceiver(this);
        this.context.registerReceiver(powerReceiver, intentFilter);
    }

    public void removeWifiObserver(Observer observer) {
        wifiObservers.deleteObserver(observer);
    }

    public void addConnectivityObserver(Observer observer) {
        this.connectObservers.addObserver(observer);
    }

    public void addPowerObserver(Observer observer) {
        this.powerObservers.addObserver(observer);
    }

    public void addWifiObserver(Observer observer) {
        this.wifiObservers.addObserver(observer);
    }

    public void removeConnectivityObserver(Observer observer) {
        this.connectObservers.deleteObserver(observer);
    }

    public void removePowerObserver(Observer observer) {
        this.powerObservers.deleteObserver(observer);
    }

    /**
     * Each acquire must be matched by one release. Only the first caller's context is kept, and
     * later contexts are ignored until the instance is dropped.
     */
    public static NetworkMonitor acquire(Context context) {
        refCount += 1;
        // Only the first acquire constructs; later ones just raise the count. Example: two
        // acquires give refCount 2 and the same instance.
        if (instance == null) {
            instance = new NetworkMonitor(context);
        }
        return instance;
    }

    public void release() {
        refCount -= 1;
        if (refCount < 0) {
            Log.w(tag, "release() refCount<0");
        }

        // Any count other than zero, including a negative one after extra releases, leaves the
        // receivers registered. Example: with refCount 2, the first release leaves 1 and returns;
        // the second reaches 0 and tears down.
        if (refCount != 0) {
            return;
        }
        context.unregisterReceiver(mediaReceiver);
        context.unregisterReceiver(wifiMgrReceiver);
        context.unregisterReceiver(connectReceiver);
        context.unregisterReceiver(powerReceiver);
        context = null;
        // The next acquire then builds a new monitor with fresh observable lists, so observers
        // added to the dropped instance get no further changes.
        instance = null;
    }

    /**
     * Accessors the receiver classes use to reach the monitor's private state; the observable
     * types they return are raw.
     */
    public static String getTag(NetworkMonitor x) { return x.tag; }
    public static Context getContext(NetworkMonitor x) { return x.context; }
    public static ObservableValue getWifiObservers(NetworkMonitor x) { return x.wifiObservers; }
    public static ObservableValue getConnectivityObservers(NetworkMonitor x) { return x.connectObservers; }
    public static ObservableValue getPowerObservers(NetworkMonitor x) { return x.powerObservers; }
}
