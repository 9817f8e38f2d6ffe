// Stand-in for the in-app analytics SDK (UNO) that UnoUtil drives: it keeps the server domain and
// the properties given at init and the session state, and sends nothing; events go to the log.
package app.uno;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public final class UnoSdk {
    private static final String TAG = "UnoSdk";
    private static String domain;
    private static final Map<String, Object> properties = new HashMap<>();
    private static boolean sessionStarted;

    private UnoSdk() {
    }

    public static synchronized void init(Context context, String serverDomain, Map<String, Object> props) {
        domain = serverDomain;
        properties.clear();
        if (props != null) {
            properties.putAll(props);
        }
    }

    public static synchronized void onStart() {
        sessionStarted = true;
    }

    public static synchronized void onStop() {
        sessionStarted = false;
    }

    public static synchronized void logEvent(String key, String value) {
        Log.v(TAG, (sessionStarted ? "" : "(no session) ") + key + ": " + value + " for " + domain);
    }
}
