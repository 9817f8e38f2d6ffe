/*
 * Checks a product key through a native library against configured code and string pairs and
 * remembers which pair matched in the default shared preferences. The cloud pair is tried first
 * and the non-cloud pair only if that fails. The app counts as unlocked when the config does not
 * require activation or when a stored flag is set. Only markActivated sets that flag; a successful
 * key check does not.
 */
package com.torletro.wonton;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;

import shrinker.annotation.Keep;

import java.util.Locale;

@Keep
public class ProductActivation {
    private static final String TAG = ProductActivation.class.getSimpleName();

    /**
     * Check and save activation data, trying the cloud product first.
     *
     * @param keyCode
     * @return non-negative if success, < 0 for error
     */
    public static int validateProductCode(String keyCode) {
        // Upper-casing with Locale.US keeps the values the same whatever the device locale is.
        String r = getUpperString(R.string.CONFIG_PRODUCT_CODE_CLOUD);
        String s = getUpperString(R.string.CONFIG_PRODUCT_STRING_CLOUD);
        String cloud_prop = "cloud";
        int ret = validateAndStore(keyCode, r, s, cloud_prop);
        // The non-cloud pair is tried only on a negative result. Its result is returned even when
        // it is negative too.
        if (ret < 0){
            r = getUpperString(R.string.CONFIG_PRODUCT_CODE);
            s = getUpperString(R.string.CONFIG_PRODUCT_STRING);
            String non_cloud_prop= "nonCloud";
            ret = validateAndStore(keyCode, r, s, non_cloud_prop);
        }
        return ret;
    }

    /**
     * Check if it has unlocked.
     */
    public static boolean isUnlocked() {
        Log.d("isActivated", "needActivation() = " + App.getBooleanRes(R.bool.CONFIG_ACTIVATION) + "; checkIsActivated() = " + isActivatedInPrefs());
        // When CONFIG_ACTIVATION is false, the answer is true whatever the stored flag says.
        return !App.getBooleanRes(R.bool.CONFIG_ACTIVATION) || isActivatedInPrefs();
    }

    private static boolean isActivatedInPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(App.getAppContext()).getBoolean("isProductActivated", false);
    }

    public static void markActivated() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(App.getAppContext()).edit();
        editor.putBoolean("isProductActivated", true);
        editor.apply();
    }

    private static String getUpperString(int resId) {
        return App.getResString(resId).toUpperCase(Locale.US);
    }

    static {
        // Runs once when the class is first used, so the native method is linked before
        // validateAndStore calls it.
        System.loadLibrary("activation-jni");
    }

    private native static int validateActivationKey(String r, String s, String keyCode);

    private static int validateAndStore(String keyCode, String r, String s, String cloud_prop) {
        int ret = validateActivationKey(r, s, keyCode.toUpperCase(Locale.US));
        // Only a non-negative result writes the variant, so a failed check keeps any earlier
        // value.
        if(ret >= 0 )
            // SetIsCloud to prefs
            PreferenceManager.getDefaultSharedPreferences(App.getAppContext()).edit().putString("isCloudOrNot", cloud_prop).apply();
        return ret;
    }

    public static boolean isActivationRequired() {
        return App.getBooleanRes(R.bool.CONFIG_ACTIVATION);
    }

    public static boolean isCloudActivated() {
        boolean ret = false;
        if(isUnlocked())
            ret = "cloud".contentEquals(PreferenceManager.getDefaultSharedPreferences(App.getAppContext()).getString("isCloudOrNot", ""));
        return ret;
    }
}
