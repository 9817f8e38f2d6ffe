/*
 * Chooses which ad unit id to request for each ad placement, rotating through a comma-separated
 * list of ids kept in the app's default SharedPreferences. resolveUnitId refreshes that list from
 * a ConfigSource whenever the config version is newer than the stored refresh time. When no list
 * is stored, it falls back to string-array resources, and otherwise it loads the list into an
 * in-memory AdUnit from the static adUnits map. advanceAdUnit then moves a unit to its next id and
 * stores it. Each unit's preference entries use its key as a prefix: the bare key holds the
 * current id, with _ids, _index and _lastRefreshTime alongside it.
 */
package ad.facebook;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import app.config.ConfigSource;
import app.diagnostics.StringUtils;
import app.tagmanager.TagContainerManager;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;

import java.util.ArrayList;
import java.util.HashMap;

public class AdUnitManager {
    public static final String logTag = "u";

    /**
     * In-memory copy of one unit's id list and position; key is the preference prefix, not the map
     * key it is stored under.
     */
    private static class AdUnit {
        public String key;
        public int index = 0;
        /**
         * -1 means the ids have not yet been loaded from preferences; resolveUnitId reloads
         * whenever this differs from the stored refresh time.
         */
        public long lastRefreshTime = -1;
        public ArrayList<String> ids = new ArrayList<>();
        public AdUnit(String key) {
            this.key = key;
        }

        public static String getKey(AdUnit au) {
            return au.key;
        }

        public static long getLastRefreshTime(AdUnit au) {
            return au.lastRefreshTime;
        }

        public static int getIndex(AdUnit au) {
            return au.index;
        }

        public static ArrayList getIds(AdUnit au) {
            return au.ids;
        }

        public static long setLastRefreshTime(AdUnit au, long lastRefreshTime) {
            au.lastRefreshTime = lastRefreshTime;
            return lastRefreshTime;
        }

        /**
         * Stores and returns index % level, for example 5 % 2 = 1. Java's remainder keeps the
         * sign, so -3 % 2 gives -1, which the caller clamps to 0. level must be nonzero or the
         * division throws.
         */
        public static int wrapIndex(AdUnit au, int level) {
            return au.index = au.index % level;
        }

        /** Moves to the next unit id, wrapping around, and stores it in the preferences. */
        public void advance() {
            // Wraps at the end of the list, so with 3 ids, index 2 becomes 0. With no ids the
            // index becomes 0 and currentId gives null.
            index = index+1;
            if (index >= ids.size()) index = 0;
            String id = currentId();
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(App.getAppContext());
            // Persists both the index and the chosen id under the unit's key, the same entries
            // resolveUnitId reads and writes.
            pref.edit().putInt(key+"_index", index).putString(key, id).apply();
        }

        public static int setIndex(AdUnit au, int index) {
            au.index = index;
            return index;
        }

        /** Returns the current unit id, or null if there is none. */
        public String currentId() {
            // Only the upper bound is checked, so a negative index would throw. resolveUnitId
            // clamps the index to 0 or above before it calls this.
            return index < ids.size() ? ids.get(index) : null;
        }

        /** Clears all ids; currentId returns null afterwards. */
        public void resetIds() {
            // Called before a reload so ids from an older list never mix with the new ones.
            index = 0;
            ids.clear();
        }

    }

    /**
     * Shared, mutable map from the string-resource key of a placement to its AdUnit. resolveUnitId
     * needs the key it is given to be present here, from the static block or registerAdUnit,
     * because it dereferences the looked-up unit to build preference keys.
     */
    public static HashMap<String, AdUnit> adUnits = new HashMap<>();
    static {
        // Runs at class load and reads string resources, so the application context must already
        // be available when this class is first touched.
        Context context = App.getAppContext();

        adUnits.put(context.getString(R.string.KEY_FB_AD_UNIT_ID_HELP_BANNER),
                new AdUnit("ADs_fbAdUnitIdHelp"));
        adUnits.put(context.getString(R.string.KEY_FB_AD_UNIT_ID_SELECTED_PROJECT_BANNER),
                new AdUnit("ADs_fbAdUnitIdProject"));
        adUnits.put(context.getString(R.string.KEY_FB_AD_UNIT_ID_PRODUCE_INTERSTITIAL),
                new AdUnit("ADs_fbAdUnitIdInterstitial"));
        adUnits.put(context.getString(R.string.KEY_FB_AD_UNIT_ID_HELP_NATIVE),
                new AdUnit("ADs_fbAdUnitIdHelpPageNative"));
        adUnits.put(context.getString(R.string.KEY_FB_AD_UNIT_ID_PROJECT_NATIVE),
                new AdUnit("ADs_fbAdUnitIdProjectNative"));
        adUnits.put(context.getString(R.string.KEY_FB_AD_UNIT_ID_VIDEO_NATIVE),
                new AdUnit("ADs_fbAdUnitIdVideoNative"));
        adUnits.put(context.getString(R.string.KEY_FB_AD_UNIT_ID_PRODUCE_DIALOG_NATIVE),
                new AdUnit("ADs_fbAdUnitIdProduceDialogNativeV2"));
        adUnits.put(context.getString(R.string.KEY_FB_AD_UNIT_ID_PRODUCE_PANEL_NATIVE),
                new AdUnit("ADs_fbAdUnitIdProducePanelNative"));
        adUnits.put(context.getString(R.string.KEY_FB_AD_UNIT_ID_LEAVE_APP_DIALOG_NATIVE),
                new AdUnit("ADs_fbAdUnitIdLeaveAppDialogNativeV2"));

        adUnits.put(context.getString(R.string.KEY_AD_MOB_UNIT_ID_HELP_NATIVE),
                new AdUnit("ADs_adMobAdUnitIdHelpPageNative"));
        adUnits.put(context.getString(R.string.KEY_AD_MOB_UNIT_ID_PROJECT_NATIVE),
                new AdUnit("ADs_adMobAdUnitIdProjectNative"));
        adUnits.put(context.getString(R.string.KEY_AD_MOB_UNIT_ID_VIDEO_NATIVE),
                new AdUnit("ADs_adMobAdUnitIdVideoNative"));
        adUnits.put(context.getString(R.string.KEY_AD_MOB_UNIT_ID_PRODUCE_DIALOG_NATIVE),
                new AdUnit("ADs_adMobAdUnitIdProduceDialogNative"));

        adUnits.put(context.getString(R.string.KEY_AD_MOB_UNIT_ID_PROJECT_HIGH_ECPM_NATIVE),
                new AdUnit("ADs_adMobAdUnitIdProjectHighEcpmNative"));
        adUnits.put(context.getString(R.string.KEY_AD_MOB_UNIT_ID_PROJECT_HIGH_ECPM_FAILOVER_NATIVE),
                new AdUnit("ADs_adMobAdUnitIdProjectHighEcpmFailoverNative"));
        adUnits.put(context.getString(R.string.KEY_AD_MOB_UNIT_ID_VIDEO_HIGH_ECPM_NATIVE),
                new AdUnit("ADs_adMobAdUnitIdVideoHighEcpmNative"));
        adUnits.put(context.getString(R.string.KEY_AD_MOB_UNIT_ID_VIDEO_HIGH_ECPM_FAILOVER_NATIVE),
                new AdUnit("ADs_adMobAdUnitIdVideoHighEcpmFailoverNative"));

        adUnits.put(context.getString(R.string.KEY_AD_MOB_UNIT_ID_PRODUCE_PANEL_NATIVE),
                new AdUnit("ADs_adMobAdUnitIdProducePanelNative"));
        adUnits.put(context.getString(R.string.KEY_AD_MOB_UNIT_ID_LEAVE_APP_DIALOG_NATIVE),
                new AdUnit("ADs_adMobAdUnitIdLeaveAppDialogNativeV2"));
    }

    public static int getContinueFailLimit() {
        // A value of 0 becomes 1 so the limit is never zero. Any other value, including a negative
        // one, is returned unchanged.
        int i = TagContainerManager.getInt("ADs_nativeAd_queue_continue_fail_count");
        if (i==0) i = 1;
        return i;
    }

    /** Joins the entries of the given string array resource with commas. */
    public final String joinStringArray(Context context, int id) {
        // Produces the same comma-separated form that resolveUnitId later splits, for example
        // {"x","y","z"} gives "x,y,z". An empty array gives "".
        String[] array = context.getResources().getStringArray(id);
        String s = "";
        for (int i=0; i<array.length; i++) {
            if (i!=0) s += ",";
            s += array[i];
        }
        return s;
    }

    public AdUnit getAdUnit(String unitKey) {
        return adUnits.get(unitKey);
    }

    /** Moves the given unit to its next id. */
    public void advanceAdUnit(String unitKey) {
        AdUnit adUnit = getAdUnit(unitKey);
        // An unknown key is ignored rather than added.
        if (adUnit!=null)
            adUnit.advance();
    }

    public final String pickRandomString(Context context, int id)
    {
        String[] unit = context.getResources().getStringArray(id);
        // Math.random() is in [0, 1), so the product floored to int is always a valid index from 0
        // to length-1. With 4 entries, 0.8 maps to 3. An empty array has no valid index and
        // throws.
        return unit[(int)(Math.random() * unit.length)];
    }

    /**
     * Uses the same string as both the map key and the preference prefix. A key that is already
     * present keeps its existing unit and state.
     */
    public static void registerAdUnit(String unitKey) {
        if (!adUnits.containsKey(unitKey)) {
            adUnits.put(unitKey, new AdUnit(unitKey));
        }
    }

    /**
     * Returns the id to request for unitKey, or null when the stored list has no non-empty
     * entries. Every call also writes the result under the unit's bare preference key.
     */
    public String resolveUnitId(final Context context, final String unitKey, ConfigSource configSource) {
        String unitId = null;
        AdUnit adUnit = adUnits.get(unitKey);
        // Uses the app's default preferences, the same store that advance writes to, rather than
        // the passed context.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(App.getAppContext());
        // -1 means the config has never been applied for this unit.
        long lastRefreshTime = pref.getLong(AdUnit.getKey(adUnit)+"_lastRefreshTime", -1);
        /* Update unitIds if the config version is newer */
        if (configSource.isInitialized()) {
            // Refreshes only when the config is newer. For example, a stored -1 with version 5
            // copies the config list and default index and stores 5, and the next call sees 5 < 5
            // as false and skips this.
            if (lastRefreshTime < configSource.getVersion()) {
                SharedPreferences.Editor editor = pref.edit();
                lastRefreshTime = configSource.getVersion();
                editor.putLong(AdUnit.getKey(adUnit) + "_lastRefreshTime", lastRefreshTime);
                // The config value under the unit's key is taken as the comma-separated id list.
                // If it is empty, the fallback below runs and resets the refresh time to 0, so a
                // config with a positive version is read again on the next call.
                editor.putString(AdUnit.getKey(adUnit)+"_ids", configSource.getString(AdUnit.getKey(adUnit)));
                // Resets the rotation to the config's default index whenever a new version is
                // applied.
                editor.putInt(AdUnit.getKey(adUnit)+"_index", configSource.getInt(AdUnit.getKey(adUnit)+"_defaultIndex"));
                editor.apply();
            }
        }

        String idString = pref.getString(AdUnit.getKey(adUnit) + "_ids", "");
        if (StringUtils.isEmpty(idString)) {
            String id = null;
            //No GTM id. Use hard code id.
            SharedPreferences.Editor editor = pref.edit();
            // A refresh time of 0 lets any later config version above 0 replace the resource list.
            editor.putLong(AdUnit.getKey(adUnit) + "_lastRefreshTime", 0);
            editor.apply();
            // Each branch matches unitKey against one string resource and takes both a random
            // starting id and the full joined list from the matching array resource.
            if (context.getString(R.string.KEY_FB_AD_UNIT_ID_HELP_NATIVE).equals(unitKey)) {
                id =  pickRandomString(context, R.array.KEY_LIST_FB_AD_UNIT_ID_HELP_NATIVE);
                idString = joinStringArray(context, R.array.KEY_LIST_FB_AD_UNIT_ID_HELP_NATIVE);
                editor.putString(AdUnit.getKey(adUnit) + "_ids", idString);
            } else if (context.getString(R.string.KEY_FB_AD_UNIT_ID_PROJECT_NATIVE).equals(unitKey)) {
                id =  pickRandomString(context, R.array.KEY_LIST_FB_AD_UNIT_ID_PROJECT_NATIVE);
                idString = joinStringArray(context, R.array.KEY_LIST_FB_AD_UNIT_ID_PROJECT_NATIVE);
                editor.putString(AdUnit.getKey(adUnit) + "_ids", idString);
            } else if (context.getString(R.string.KEY_FB_AD_UNIT_ID_VIDEO_NATIVE).equals(unitKey)) {
                id =  pickRandomString(context, R.array.KEY_LIST_FB_AD_UNIT_ID_VIDEO_NATIVE);
                idString = joinStringArray(context, R.array.KEY_LIST_FB_AD_UNIT_ID_VIDEO_NATIVE);
                editor.putString(AdUnit.getKey(adUnit) + "_ids", idString);
            } else if (context.getString(R.string.KEY_FB_AD_UNIT_ID_PRODUCE_PANEL_NATIVE).equals(unitKey)) {
                id =  pickRandomString(context, R.array.KEY_LIST_FB_AD_UNIT_ID_PRODUCE_PANEL_NATIVE);
                idString = joinStringArray(context, R.array.KEY_LIST_FB_AD_UNIT_ID_PRODUCE_PANEL_NATIVE);
                editor.putString(AdUnit.getKey(adUnit) + "_ids", idString);
            } else if (context.getString(R.string.KEY_FB_AD_UNIT_ID_PRODUCE_DIALOG_NATIVE).equals(unitKey)) {
                id =  pickRandomString(context, R.array.KEY_LIST_FB_AD_UNIT_ID_PRODUCE_DIALOG_NATIVE);
                idString = joinStringArray(context, R.array.KEY_LIST_FB_AD_UNIT_ID_PRODUCE_DIALOG_NATIVE);
                editor.putString(AdUnit.getKey(adUnit) + "_ids", idString);
            } else if (context.getString(R.string.KEY_FB_AD_UNIT_ID_LEAVE_APP_DIALOG_NATIVE).equals(unitKey)) {
                id =  pickRandomString(context, R.array.KEY_LIST_FB_AD_UNIT_ID_LEAVE_APP_DIALOG_NATIVE);
                idString = joinStringArray(context, R.array.KEY_LIST_FB_AD_UNIT_ID_LEAVE_APP_DIALOG_NATIVE);
                editor.putString(AdUnit.getKey(adUnit) + "_ids", idString);
            } else if (context.getString(R.string.KEY_AD_MOB_UNIT_ID_HELP_NATIVE).equals(unitKey)) {
                id =  pickRandomString(context, R.array.KEY_LIST_AD_MOB_UNIT_ID_HELP_NATIVE);
                idString = joinStringArray(context, R.array.KEY_LIST_AD_MOB_UNIT_ID_HELP_NATIVE);
                editor.putString(AdUnit.getKey(adUnit) + "_ids", idString);
            } else if (context.getString(R.string.KEY_AD_MOB_UNIT_ID_PROJECT_NATIVE).equals(unitKey)) {
                id =  pickRandomString(context, R.array.KEY_LIST_AD_MOB_UNIT_ID_PROJECT_NATIVE);
                idString = joinStringArray(context, R.array.KEY_LIST_AD_MOB_UNIT_ID_PROJECT_NATIVE);
                editor.putString(AdUnit.getKey(adUnit) + "_ids", idString);
            } else if (context.getString(R.string.KEY_AD_MOB_UNIT_ID_VIDEO_NATIVE).equals(unitKey)) {
                id =  pickRandomString(context, R.array.KEY_LIST_AD_MOB_UNIT_ID_VIDEO_NATIVE);
                idString = joinStringArray(context, R.array.KEY_LIST_AD_MOB_UNIT_ID_VIDEO_NATIVE);
                editor.putString(AdUnit.getKey(adUnit) + "_ids", idString);
            } else if (context.getString(R.string.KEY_AD_MOB_UNIT_ID_PROJECT_HIGH_ECPM_NATIVE).equals(unitKey)) {
                id =  pickRandomString(context, R.array.KEY_LIST_AD_MOB_UNIT_ID_PROJECT_HIGH_ECPM_NATIVE);
                idString = joinStringArray(context, R.array.KEY_LIST_AD_MOB_UNIT_ID_PROJECT_HIGH_ECPM_NATIVE);
                editor.putString(AdUnit.getKey(adUnit) + "_ids", idString);
            } else if (context.getString(R.string.KEY_AD_MOB_UNIT_ID_VIDEO_HIGH_ECPM_NATIVE).equals(unitKey)) {
                id =  pickRandomString(context, R.array.KEY_LIST_AD_MOB_UNIT_ID_VIDEO_HIGH_ECPM_NATIVE);
                idString = joinStringArray(context, R.array.KEY_LIST_AD_MOB_UNIT_ID_VIDEO_HIGH_ECPM_NATIVE);
                editor.putString(AdUnit.getKey(adUnit) + "_ids", idString);
            } else if (context.getString(R.string.KEY_AD_MOB_UNIT_ID_PRODUCE_DIALOG_NATIVE).equals(unitKey)) {
                id =  pickRandomString(context, R.array.KEY_LIST_AD_MOB_UNIT_ID_PRODUCE_DIALOG_NATIVE);
                idString = joinStringArray(context, R.array.KEY_LIST_AD_MOB_UNIT_ID_PRODUCE_DIALOG_NATIVE);
                editor.putString(AdUnit.getKey(adUnit) + "_ids", idString);
            } else if (context.getString(R.string.KEY_AD_MOB_UNIT_ID_PROJECT_HIGH_ECPM_FAILOVER_NATIVE).equals(unitKey)) {
                id =  pickRandomString(context, R.array.KEY_LIST_AD_MOB_UNIT_ID_PROJECT_HIGH_ECPM_FAILOVER_NATIVE);
                idString = joinStringArray(context, R.array.KEY_LIST_AD_MOB_UNIT_ID_PROJECT_HIGH_ECPM_FAILOVER_NATIVE);
                editor.putString(AdUnit.getKey(adUnit) + "_ids", idString);
            } else if (context.getString(R.string.KEY_AD_MOB_UNIT_ID_VIDEO_HIGH_ECPM_FAILOVER_NATIVE).equals(unitKey)) {
                id =  pickRandomString(context, R.array.KEY_LIST_AD_MOB_UNIT_ID_VIDEO_HIGH_ECPM_FAILOVER_NATIVE);
                idString = joinStringArray(context, R.array.KEY_LIST_AD_MOB_UNIT_ID_VIDEO_HIGH_ECPM_FAILOVER_NATIVE);
                editor.putString(AdUnit.getKey(adUnit) + "_ids", idString);
            } else if (context.getString(R.string.KEY_AD_MOB_UNIT_ID_PRODUCE_PANEL_NATIVE).equals(unitKey)) {
                id =  pickRandomString(context, R.array.KEY_LIST_AD_MOB_UNIT_ID_PRODUCE_NATIVE);
                idString = joinStringArray(context, R.array.KEY_LIST_AD_MOB_UNIT_ID_PRODUCE_NATIVE);
                editor.putString(AdUnit.getKey(adUnit) + "_ids", idString);
            } else if (context.getString(R.string.KEY_AD_MOB_UNIT_ID_LEAVE_APP_DIALOG_NATIVE).equals(unitKey)) {
                id =  pickRandomString(context, R.array.KEY_LIST_AD_MOB_UNIT_ID_LEAVE_APP_DIALOG_NATIVE);
                idString = joinStringArray(context, R.array.KEY_LIST_AD_MOB_UNIT_ID_LEAVE_APP_DIALOG_NATIVE);
                editor.putString(AdUnit.getKey(adUnit) + "_ids", idString);
            } else if (context.getString(R.string.KEY_ADS_AD_TYPE_SETTING_PRODUCE_DLG_FB_UNIT_ID).equals(unitKey)) {
                id =  pickRandomString(context, R.array.KEY_LIST_ADS_AD_TYPE_SETTING_PRODUCE_DLG_FB_UNIT_ID);
                idString = joinStringArray(context, R.array.KEY_LIST_ADS_AD_TYPE_SETTING_PRODUCE_DLG_FB_UNIT_ID);
                editor.putString(AdUnit.getKey(adUnit) + "_ids", idString);
            } else if (context.getString(R.string.KEY_ADS_AD_TYPE_SETTING_PRODUCE_DLG_AD_MOB_UNIT_ID).equals(unitKey)) {
                id =  pickRandomString(context, R.array.KEY_LIST_ADS_AD_TYPE_SETTING_PRODUCE_DLG_AD_MOB_UNIT_ID);
                idString = joinStringArray(context, R.array.KEY_LIST_ADS_AD_TYPE_SETTING_PRODUCE_DLG_AD_MOB_UNIT_ID);
                editor.putString(AdUnit.getKey(adUnit) + "_ids", idString);
            } else if (context.getString(R.string.KEY_ADS_AD_TYPE_SETTING_PRODUCE_DLG_AD_MOB_MEDIATION_UNIT_ID).equals(unitKey)) {
                id =  pickRandomString(context, R.array.KEY_LIST_ADS_AD_TYPE_SETTING_PRODUCE_DLG_AD_MOB_MEDIATION_UNIT_ID);
                idString = joinStringArray(context, R.array.KEY_LIST_ADS_AD_TYPE_SETTING_PRODUCE_DLG_AD_MOB_MEDIATION_UNIT_ID);
                editor.putString(AdUnit.getKey(adUnit) + "_ids", idString);
            } else if (context.getString(R.string.KEY_ADS_AD_TYPE_SETTING_PROJECT_LIST_FB_UNIT_ID).equals(unitKey)) {
                id =  pickRandomString(context, R.array.KEY_LIST_ADS_AD_TYPE_SETTING_PROJECT_LIST_FB_UNIT_ID);
                idString = joinStringArray(context, R.array.KEY_LIST_ADS_AD_TYPE_SETTING_PROJECT_LIST_FB_UNIT_ID);
                editor.putString(AdUnit.getKey(adUnit) + "_ids", idString);
            } else if (context.getString(R.string.KEY_ADS_AD_TYPE_SETTING_PROJECT_LIST_AD_MOB_UNIT_ID).equals(unitKey)) {
                id =  pickRandomString(context, R.array.KEY_LIST_ADS_AD_TYPE_SETTING_PROJECT_LIST_AD_MOB_UNIT_ID);
                idString = joinStringArray(context, R.array.KEY_LIST_ADS_AD_TYPE_SETTING_PROJECT_LIST_AD_MOB_UNIT_ID);
                editor.putString(AdUnit.getKey(adUnit) + "_ids", idString);
            } else if (context.getString(R.string.KEY_ADS_AD_TYPE_SETTING_PROJECT_LIST_AD_MOB_MEDIATION_UNIT_ID).equals(unitKey)) {
                id =  pickRandomString(context, R.array.KEY_LIST_ADS_AD_TYPE_SETTING_PROJECT_LIST_AD_MOB_MEDIATION_UNIT_ID);
                idString = joinStringArray(context, R.array.KEY_LIST_ADS_AD_TYPE_SETTING_PROJECT_LIST_AD_MOB_MEDIATION_UNIT_ID);
                editor.putString(AdUnit.getKey(adUnit) + "_ids", idString);
            } else if (context.getString(R.string.KEY_ADS_AD_TYPE_SETTING_BACK_KEY_DLG_AD_MOB_UNIT_ID).equals(unitKey)) {
                id =  pickRandomString(context, R.array.KEY_LIST_ADS_AD_TYPE_SETTING_BACK_KEY_DLG_AD_MOB_UNIT_ID);
                idString = joinStringArray(context, R.array.KEY_LIST_ADS_AD_TYPE_SETTING_BACK_KEY_DLG_AD_MOB_UNIT_ID);
                editor.putString(AdUnit.getKey(adUnit) + "_ids", idString);
            } else if (context.getString(R.string.KEY_ADS_AD_TYPE_SETTING_BACK_KEY_DLG_AD_MOB_MEDIATION_UNIT_ID).equals(unitKey)) {
                id =  pickRandomString(context, R.array.KEY_LIST_ADS_AD_TYPE_SETTING_BACK_KEY_DLG_AD_MOB_MEDIATION_UNIT_ID);
                idString = joinStringArray(context, R.array.KEY_LIST_ADS_AD_TYPE_SETTING_BACK_KEY_DLG_AD_MOB_MEDIATION_UNIT_ID);
                editor.putString(AdUnit.getKey(adUnit) + "_ids", idString);
            } else if (context.getString(R.string.KEY_ADS_AD_TYPE_SETTING_VIDEO_LIST_FB_UNIT_ID).equals(unitKey)) {
                id =  pickRandomString(context, R.array.KEY_LIST_ADS_AD_TYPE_SETTING_VIDEO_LIST_FB_UNIT_ID);
                idString = joinStringArray(context, R.array.KEY_LIST_ADS_AD_TYPE_SETTING_VIDEO_LIST_FB_UNIT_ID);
                editor.putString(AdUnit.getKey(adUnit) + "_ids", idString);
            } else if (context.getString(R.string.KEY_ADS_AD_TYPE_SETTING_VIDEO_LIST_AD_MOB_UNIT_ID).equals(unitKey)) {
                id =  pickRandomString(context, R.array.KEY_LIST_ADS_AD_TYPE_SETTING_VIDEO_LIST_AD_MOB_UNIT_ID);
                idString = joinStringArray(context, R.array.KEY_LIST_ADS_AD_TYPE_SETTING_VIDEO_LIST_AD_MOB_UNIT_ID);
                editor.putString(AdUnit.getKey(adUnit) + "_ids", idString);
            } else if (context.getString(R.string.KEY_ADS_AD_TYPE_SETTING_VIDEO_LIST_AD_MOB_MEDIATION_UNIT_ID).equals(unitKey)) {
                id =  pickRandomString(context, R.array.KEY_LIST_ADS_AD_TYPE_SETTING_VIDEO_LIST_AD_MOB_MEDIATION_UNIT_ID);
                idString = joinStringArray(context, R.array.KEY_LIST_ADS_AD_TYPE_SETTING_VIDEO_LIST_AD_MOB_MEDIATION_UNIT_ID);
                editor.putString(AdUnit.getKey(adUnit) + "_ids", idString);
            } else if (context.getString(R.string.KEY_ADS_AD_TYPE_SETTING_TUTORIAL_PAGE_FB_UNIT_ID).equals(unitKey)) {
                id =  pickRandomString(context, R.array.KEY_LIST_ADS_AD_TYPE_SETTING_TUTORIAL_PAGE_FB_UNIT_ID);
                idString = joinStringArray(context, R.array.KEY_LIST_ADS_AD_TYPE_SETTING_TUTORIAL_PAGE_FB_UNIT_ID);
                editor.putString(AdUnit.getKey(adUnit) + "_ids", idString);
            } else if (context.getString(R.string.KEY_ADS_AD_TYPE_SETTING_TUTORIAL_PAGE_AD_MOB_UNIT_ID).equals(unitKey)) {
                id =  pickRandomString(context, R.array.KEY_LIST_ADS_AD_TYPE_SETTING_TUTORIAL_PAGE_AD_MOB_UNIT_ID);
                idString = joinStringArray(context, R.array.KEY_LIST_ADS_AD_TYPE_SETTING_TUTORIAL_PAGE_AD_MOB_UNIT_ID);
                editor.putString(AdUnit.getKey(adUnit) + "_ids", idString);
            } else if (context.getString(R.string.KEY_ADS_AD_TYPE_SETTING_TUTORIAL_PAGE_AD_MOB_MEDIATION_UNIT_ID).equals(unitKey)) {
                id =  pickRandomString(context, R.array.KEY_LIST_ADS_AD_TYPE_SETTING_TUTORIAL_PAGE_AD_MOB_MEDIATION_UNIT_ID);
                idString = joinStringArray(context, R.array.KEY_LIST_ADS_AD_TYPE_SETTING_TUTORIAL_PAGE_AD_MOB_MEDIATION_UNIT_ID);
                editor.putString(AdUnit.getKey(adUnit) + "_ids", idString);
            } else {
                // For a key with no matching resource, the key itself is stored and used as the
                // only id.
                id = unitKey;
                editor.putString(AdUnit.getKey(adUnit)+"_ids", unitKey);
            }

            // The stored rotation starts at 0, while the starting id is the random pick, so the
            // two can point at different entries until advance runs.
            editor.putInt(AdUnit.getKey(adUnit) + "_index", 0);
            editor.apply();

            // An id already stored under the bare key takes precedence. The random pick is used
            // only when none is stored yet.
            unitId = pref.getString(AdUnit.getKey(adUnit), id);
            Log.d(logTag, "No GTM setting. Use preference.");
        } else {
            // Empty entries from doubled or trailing commas are dropped below, so "a,,b" yields
            // the two ids a and b.
            String[] ids = idString.split(",");
            // Reloads the in-memory list only when the stored refresh time has changed since the
            // last load, which includes the first call, because the unit starts at -1.
            if (AdUnit.getLastRefreshTime(adUnit) != lastRefreshTime) {
                adUnit.resetIds();
                AdUnit.setLastRefreshTime(adUnit, lastRefreshTime);
                // Restores the rotation position saved by advance or by a config refresh.
                AdUnit.setIndex(adUnit, pref.getInt(AdUnit.getKey(adUnit)+"_index", 0));
                for (String id: ids) {
                    if (!StringUtils.isEmpty(id))
                        AdUnit.getIds(adUnit).add(id);
                }
            }

            // With no usable ids the result stays null, and the modulo below is never reached with
            // a zero divisor.
            if (AdUnit.getIds(adUnit).size() > 0) {
                // Brings a stored index back into range. For example, index 5 with 2 ids becomes
                // 1, and -3 with 2 ids becomes -1, which the next line clamps to 0.
                AdUnit.wrapIndex(adUnit, AdUnit.getIds(adUnit).size());
                if (AdUnit.getIndex(adUnit) < 0) AdUnit.setIndex(adUnit, 0);
                SharedPreferences.Editor editor = pref.edit();
                // Writes back the in-range index so the stored value matches the in-memory one.
                editor.putInt(AdUnit.getKey(adUnit)+"_index", AdUnit.getIndex(adUnit));
                editor.apply();
                unitId = adUnit.currentId();
                if (unitId==null) unitId = null;
            }
        }
        Log.d(logTag, "unitId = " + unitId);
        // Records the resolved id under the bare key, which the fallback branch above reads as its
        // preferred id.
        pref.edit().putString(AdUnit.getKey(adUnit), unitId).apply();
        return unitId;
    }
}
