/*
 * Static helpers over the FirebaseRemoteConfig singleton: init applies developer-mode settings and
 * resource defaults once and starts a fetch, and every getter reads the singleton directly. The
 * subscription getters first consult a comma-separated A/B SKU list and use it only when it has
 * exactly three entries, ordered monthly, quarterly, yearly. Otherwise each getter falls back to
 * its own per-plan key. The one-argument getters are plain aliases of the numbered "2" variants.
 */
package app.config;

import android.util.Log;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

public class RemoteConfigHelper {
    public static final String TAG = "c";

    /**
     * Set by the first init call and never reset here; it blocks later calls from reconfiguring.
     */
    public static boolean initialized = false;

    public static String getTag() {
        return TAG;
    }

    public static long getLong2(String key) {
        return FirebaseRemoteConfig.getInstance().getLong(key);
    }

    public static String getString2(String key) {
        return FirebaseRemoteConfig.getInstance().getString(key);
    }

    /**
     * Alias of getString2; getBoolean and getLong below alias their "2" variants the same way.
     */
    public static String getString(String key) {
        return getString2(key);
    }

    public static boolean getBoolean(String key) {
        return getBoolean2(key);
    }

    public static long getLong(String key) {
        return getLong2(key);
    }

    /** The SKU getters: the *Price names return SKUs. */
    public static String getMonthlySku() {
        return getMonthlyPrice();
    }

    public static String getQuarterlySku() {
        return getQuarterlyPrice();
    }

    public static String getYearlySku() {
        return getYearlyPrice();
    }

    /** The monthly SKU of the remote config key, without the A/B list. */
    public static String getDefaultMonthlySku() {
        // Reads only the per-plan key, so an active three-entry A/B list does not affect it.
        return getString2("full_subscribe_monthly_price");
    }

    /*** Monthly Subscription ***/
    public static String getMonthlyPrice() {
        String[] abSkus = getAbTestSkus();
        // A list of any other length is ignored, e.g. "a,b" gives two entries and the monthly key
        // is used instead.
        if (abSkus != null && abSkus.length == 3) {
            return abSkus[0];
        }

        return getString2("full_subscribe_monthly_price");
    }

    /*** Quarterly Subscription ***/
    public static String getQuarterlyPrice() {
        String[] abSkus = getAbTestSkus();
        if (abSkus != null && abSkus.length == 3) {
            return abSkus[1];
        }

        return getString2("full_subscribe_quarterly_price");
    }

    /*** Upgrade Subscription ***/
    public static String getUpgradePrice() {
        String[] abSkus = getAbTestSkus();
        if (abSkus != null && abSkus.length == 3) {
            // With a three-entry A/B list the upgrade SKU is the same first entry the monthly
            // getter returns.
            return abSkus[0];
        }

        return getString2("full_subscribe_upgrade_from_price");
    }

    /*** Yearly Subscription ***/
    public static String getYearlyPrice() {
        String[] abSkus = getAbTestSkus();
        if (abSkus != null && abSkus.length == 3) {
            return abSkus[2];
        }

        return getString2("full_subscribe_yearly_price");
    }

    public static long getVersion() {
        return getLong2("version");
    }

    public static void init(int defaultConfigResourceIdsRemote, boolean isDevMode) {
        // A repeat call only logs and returns, so its resource id and dev-mode flag are ignored.
        if (initialized) {
            Log.i(TAG, "RemoteConfig have been initialized.");
            return;
        }
        // The flag is set before any Firebase setup, so even a call that fails partway counts as
        // done.
        initialized = true;

        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(isDevMode)
                .build();

        FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        firebaseRemoteConfig.setConfigSettings(configSettings);
        firebaseRemoteConfig.setDefaults(defaultConfigResourceIdsRemote);

        // Zero cache expiration asks the fetch to request fresh values rather than reuse cached
        // ones.
        long cacheExpiration = 0;

        final long t0 = System.currentTimeMillis();
        // The completion listener receives the instance and the start time t0.
        firebaseRemoteConfig.fetch(cacheExpiration)
            .addOnCompleteListener(new FetchCompleteListener(firebaseRemoteConfig, t0));

    }

    public static boolean getBoolean2(String key) {
        return FirebaseRemoteConfig.getInstance().getBoolean(key);
    }

    /*** A/B test SKU list (comma separated) ***/
    public static String[] getAbTestSkus() {
        String ab_skus = getString2("full_subscribe_AB_test_sku_list");
        // A null or empty value returns null, which sends every SKU getter to its per-plan key.
        if (ab_skus == null || ab_skus.isEmpty()) {
            return null;
        }

        // The escaped comma splits like a plain comma, and String.split drops trailing empties:
        // "m,q,y" gives 3 entries, but "m,q," gives only 2.
        return ab_skus.split("\\,");
    }

    public static String getDevicesList() {
        return getString2("devices_list");
    }
}
