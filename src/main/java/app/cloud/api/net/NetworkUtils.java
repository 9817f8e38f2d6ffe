/*
 * Answers whether the active network is connected, is of Wi-Fi or mobile type, is metered, or is
 * free of the background-data restriction, by querying ConnectivityManager on each call with
 * nothing cached. Many methods are aliases that delegate to isNetworkAvailable, isMobileConnected
 * or isCellularAllowed. The forms without a context pass the current Application from
 * ActivityThread.
 */
package app.cloud.api.net;

import android.app.ActivityThread;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** The state of the active network. The forms without a context use the application's. */
public final class NetworkUtils {
    private NetworkUtils() {
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both give null, which each caller treats as not
        // connected.
        return cm != null ? cm.getActiveNetworkInfo() : null;
    }

    private static Context app() {
        return ActivityThread.currentApplication();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isConnected() {
        return isNetworkAvailable(app());
    }

    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isOnline(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isOnline() {
        return isNetworkAvailable(app());
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        // A connected network of any other type, such as Ethernet, gives false here and in
        // isMobileConnected.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isMobileConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public static boolean isCellularConnected(Context context) {
        return isMobileConnected(context);
    }

    public static boolean isMobileNetwork() {
        return isMobileConnected(app());
    }

    /** True when the active network is charged by volume (cellular or a metered hotspot). */
    public static boolean isMeteredNetwork() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active connection this returns false before the metered flag is read.
        return cm != null && isNetworkAvailable(app()) && cm.isActiveNetworkMetered();
    }

    /** False when the user has restricted this app's background data (Data Saver). */
    public static boolean isCellularAllowed(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the ENABLED status blocks: WHITELISTED (this app exempted) and DISABLED both count
        // as allowed, and a missing service also counts as allowed.
        return cm == null || cm.getRestrictBackgroundStatus() != ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED;
    }

    public static boolean isCellularDataAllowed(Context context) {
        return isCellularAllowed(context);
    }
}
