/*
 * Wraps one SharedPreferences file opened in private mode. Each getter falls back to a default
 * (false, 0, 0L or null in the one-argument forms), and each setter opens its own editor, so two
 * puts in a row are two separate writes.
 */
package app.diagnostics;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * A named SharedPreferences file, the base of the app's small stores. put* writes in the
 * background (apply); put*2 writes before returning (commit), for values that must survive a crash
 * right after the call. The no-argument form uses a file named after the store's class.
 */
public class PreferenceStore {
    private final SharedPreferences prefs;

    public PreferenceStore() {
        // Takes the running application from ActivityThread, so this form needs no Context but the
        // application must already exist.
        this(ActivityThread.currentApplication(), null);
    }

    public PreferenceStore(Context context, String name) {
        // getClass() gives the runtime class, so each subclass built with a null name gets its own
        // file, while a plain instance uses app.diagnostics.PreferenceStore.
        this.prefs = context.getSharedPreferences(name != null ? name : getClass().getName(), Context.MODE_PRIVATE);
    }

    public boolean contains(String key) {
        return prefs.contains(key);
    }

    public void remove(String key) {
        // Like the put methods, a removal updates memory at once and reaches disk in the
        // background.
        prefs.edit().remove(key).apply();
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int def) {
        return prefs.getInt(key, def);
    }

    public long getLong(String key) {
        return getLong(key, 0L);
    }

    public long getLong(String key, long def) {
        return prefs.getLong(key, def);
    }

    public String getString(String key) {
        return getString(key, null);
    }

    public String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public boolean putBoolean2(String key, boolean value) {
        // commit blocks until the value is written and returns false when the write fails, so
        // callers can check the result.
        return prefs.edit().putBoolean(key, value).commit();
    }

    public boolean putInt2(String key, int value) {
        return prefs.edit().putInt(key, value).commit();
    }

    public boolean putLong2(String key, long value) {
        return prefs.edit().putLong(key, value).commit();
    }
}
