/*
 * Tracks "new content" flags for stickers, color presets and sounds, and their date stamps, in a
 * private SharedPreferences file named "ActionNew". BoolPref and StringPref are inner wrappers:
 * they read through getFlag/getString with their own default and write through putFlag/putString,
 * which commit synchronously. Static setters validate incoming dates into static fields, and the
 * refresh methods copy each field into its stored StringPref only when it is numeric.
 * checkNewExpiry clears any flag that has been on for 14 days, recording its start time on the
 * first check that sees it on.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import app.editor.items.SoundClipUnit;
import app.util.SettingsStore;

import com.torletro.powerdirector.App;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ActionPreferences {
    /**
     * Last validated values from the static setters, shared by all instances; a value here is ""
     * until a numeric date arrives, and refresh then stores nothing.
     */
    public static String stickerDate = "";
    public static String presetDate = "";
    public static String soundDate = "";
    /**
     * The false default applies only while no value has been committed under the key.
     */
    public final BoolPref stickerNew = new BoolPref("STICKER", false);
    public final BoolPref presetNew = new BoolPref("PRESET", false);
    public final BoolPref soundNew = new BoolPref("SOUND", false);

    /**
     * Defaults for these are computed in the constructor and are returned only while nothing is
     * stored under the key.
     */
    public final StringPref stickerDateStore;
    public final StringPref presetDateStore;
    public final StringPref soundDateStore;
    public final StringPref latestNewDate;
    public final StringPref lastQueryDate;
    public final SharedPreferences prefs;
    private static final String ZERO = "0";

    public ActionPreferences() {
        // Defaults to "0" when there is no cloud sticker folder flag or the folder is flagged new,
        // and otherwise to today's eight-digit yyyyMMdd string; the preset line below follows the
        // same rule.
        stickerDateStore = new StringPref("STICKER_DATE", !SettingsStore.hasCloudStickerFolderFlag(App.getAppContext()) || SettingsStore.getCloudStickerFolderNew(App.getAppContext()) ? ZERO : todayString());
        presetDateStore = new StringPref("PRESET_DATE", !SettingsStore.hasCloudColorPresetFlag(App.getAppContext()) || SettingsStore.getCloudColorPresetNew(App.getAppContext()) ? ZERO : todayString());
        // Unlike the two lines above, the sound fallback is a millisecond count from nowString,
        // not a yyyyMMdd string.
        soundDateStore = new StringPref("SOUND_DATE", !SoundClipUnit.MusicClipUnit.INSTANCE.hasVersionKey() || SoundClipUnit.MusicClipUnit.INSTANCE.needsUpdate() ? ZERO : nowString());
        latestNewDate = new StringPref("LATEST_NEW_DATE", nowString());
        // With "0", isQueryRecent measures from the epoch, so it reports false until a real query
        // time is stored.
        lastQueryDate = new StringPref("LAST_QUERY_DATE", "0");
        // Assigned last, but the defaults above never read prefs; any get or set before this line
        // would fail on a null prefs.
        prefs = App.getAppContext().getSharedPreferences("ActionNew", Context.MODE_PRIVATE);
    }

    public static void setStickerDate(String date) {
        stickerDate = validDate(date);
    }

    /**
     * A stored time of 0 means the flag's start was never recorded, so the first check records
     * nowMs and cannot expire the flag on that call. 1209600000 ms is 14 × 86400000, and Math.abs
     * also expires the flag if the clock has moved back 14 days.
     */
    public final void checkPresetExpiry(long nowMs) {
        if (presetNew.get()) {
            long presetTimestamp = SettingsStore.getRedDotPresetTimeMs(App.getAppContext());
            if (presetTimestamp == 0) {
                SettingsStore.setRedDotPresetTimeMs(App.getAppContext(), nowMs);
                presetTimestamp = nowMs;
            }
            // 14 days
            if (Math.abs(nowMs - presetTimestamp) >= 1209600000L) {
                presetNew.set(false);
            }
        }
    }

    /**
     * Same rule as checkPresetExpiry, applied to the sound flag and its own stored start time.
     */
    public final void checkSoundExpiry(long nowMs) {
        if (soundNew.get()) {
            long soundTimestamp = SettingsStore.getRedDotSoundTimeMs(App.getAppContext());
            if (soundTimestamp == 0) {
                SettingsStore.setRedDotSoundTimeMs(App.getAppContext(), nowMs);
                soundTimestamp = nowMs;
            }
            // 14 days
            if (Math.abs(nowMs - soundTimestamp) >= 1209600000L) {
                soundNew.set(false);
            }
        }
    }

    /**
     * Same rule as checkPresetExpiry, applied to the sticker flag and its own stored start time.
     */
    public final void checkStickerExpiry(long nowMs) {
        if (stickerNew.get()) {
            long stickerTimestamp = SettingsStore.getRedDotStickerTimeMs(App.getAppContext());
            if (stickerTimestamp == 0) {
                SettingsStore.setRedDotStickerTimeMs(App.getAppContext(), nowMs);
                stickerTimestamp = nowMs;
            }
            // 14 days
            if (Math.abs(nowMs - stickerTimestamp) >= 1209600000L) {
                stickerNew.set(false);
            }
        }
    }

    /**
     * True when the stored query time is within 7 days of now, in either direction.
     */
    public boolean isQueryRecent() {
        long nowMs = System.currentTimeMillis();
        // A stored value that is not a long makes Long.parseLong throw NumberFormatException here.
        long last = Long.parseLong(lastQueryDate.get());
        // 7 × 86400000 = 604800000, which still fits in an int, so this multiplication does not
        // overflow.
        long duration = 7 * 86400000;
        return Math.abs(nowMs - last) <= duration;
    }

    /**
     * Keeps the stored value unless presetDate currently parses as a long.
     */
    public void refreshPresetDate() {
        storeIfValid(presetDateStore, presetDate);
    }

    public void refreshSoundDate() {
        storeIfValid(soundDateStore, soundDate);
    }

    public void refreshStickerDate() {
        storeIfValid(stickerDateStore, stickerDate);
    }

    /**
     * Locale.US keeps the digits ASCII whatever the device locale.
     */
    public final String todayString() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    public static void setSoundDate(String date) {
        soundDate = validDate(date);
    }

    /**
     * validDate logs and returns "" for anything Long.parseLong rejects, so only numeric strings
     * reach store.set.
     */
    public final void storeIfValid(StringPref store, String value) {
        if (!"".equals(validDate(value))) {
            store.set(value);
        }
    }

    /**
     * One timestamp is shared, so all three flags are judged against the same instant.
     */
    public void checkNewExpiry() {
        long nowMs = System.currentTimeMillis();
        checkStickerExpiry(nowMs);
        checkPresetExpiry(nowMs);
        checkSoundExpiry(nowMs);
    }

    public final String nowString() {
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * Accepts any string Long.parseLong accepts, such as "123" or "-5", and returns it unchanged.
     * For "12a" or null, it logs the exception under the tag "ActionNew" and returns "".
     */
    public static String validDate(String dateVal) {
        try {
            Long.parseLong(dateVal);
            return dateVal;
        } catch (NumberFormatException e) {
            Log.e("ActionNew", e.toString());
            return "";
        }
    }

    public static void setPresetDate(String date) {
        presetDate = validDate(date);
    }

    /**
     * Each call returns a new editor, so each put below commits on its own.
     */
    public final SharedPreferences.Editor editor() {
        return prefs.edit();
    }

    public String getString(String key, String or) {
        return prefs.getString(key, or);
    }

    /**
     * commit writes synchronously on the calling thread; its boolean result is ignored.
     */
    public void putString(String key, String val) {
        editor().putString(key, val).commit();
    }

    public boolean getFlag(String key, boolean or) {
        return prefs.getBoolean(key, or);
    }

    public void putFlag(String key, boolean val) {
        editor().putBoolean(key, val).commit();
    }

    /**
     * value is only the read fallback; set writes to prefs and leaves value unchanged.
     */
    public class StringPref {
        public String key;
        public String value;

        public StringPref(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String get() {
            return getString(key, value);
        }

        public void set(String value) {
            putString(key, value);
        }
    }

    public class BoolPref {
        public String key;
        public boolean value;

        public BoolPref(String key, boolean value) {
            this.key = key;
            this.value = value;
        }

        public boolean get() {
            return getFlag(key, value);
        }

        public void set(boolean value) {
            putFlag(key, value);
            // Only turning a flag on stamps latestNewDate with the current milliseconds; turning
            // it off leaves the stamp alone.
            if (value) {
                latestNewDate.set(String.valueOf(System.currentTimeMillis()));
            }
        }
    }
}
