package app.iap;

import android.content.Context;

import com.torletro.powerdirector.App;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import app.diagnostics.PreferenceStore;

/**
 * Category / action / label events, handed on to FlurryAnalytics as one event named after the
 * category with "action", "label" and "extra1".. parameters.
 */
public final class Analytics {
    private Analytics() {
    }

    public static void logEvent(String category, String action, String label, String... extras) {
        Map<String, String> params = new HashMap<>();
        params.put("action", action);
        params.put("label", label);
        for (int i = 0; i < extras.length; i++) {
            params.put("extra" + (i + 1), extras[i]);
        }
        FlurryAnalytics.logEventWithParams(category, params);
    }

    public static void logEvent(String eventName, Map<String, String> params) {
        FlurryAnalytics.logEventWithParams(eventName, params);
    }

    public static void logEventWithLabel(String category, String action, String label, String... extras) {
        logEvent(category, action, label, extras);
    }

    public static void sendEvent(String category, String action, String label, String... extras) {
        logEvent(category, action, label, extras);
    }

    public static void reportError(String category, String action, String label) {
        logEvent(category, action, label);
    }

    /** Records a file the app has fetched and stored (name and size) under the given source tag. */
    public static void uploadFile(File file, String tag) {
        FlurryAnalytics.logDownloadEvent(tag, file, file != null ? file.getName() : null, "stored", null);
    }

    /** Which purchases have been reported, so each is reported once. */
    public static class AnalyticsPrefs extends PreferenceStore {
        public AnalyticsPrefs() {
            super(App.getAppContext(), "AnalyticsPrefs");
        }

        public boolean isIapReported(String productId) {
            return getBoolean("iap_reported_" + productId);
        }

        public void setIapReported(boolean reported, String productId) {
            putBoolean2("iap_reported_" + productId, reported);
        }

        /** When the app was first installed on this device; 0 when unknown. */
        public long getFirstLaunchDate() {
            Context context = App.getAppContext();
            try {
                return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
            } catch (Exception e) {
                return 0L;
            }
        }
    }
}
