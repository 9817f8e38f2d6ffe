/*
 * Android Application subclass that keeps the running instance and a main-looper Handler, and
 * offers static helpers that the rest of the app calls: version and debug checks, main-thread
 * dispatch, network checks, resource strings, toasts, and folder paths under an external data
 * directory. The nested PreferenceStore keeps a string map serialized to a hidden ".preference"
 * file in that directory. Each of its typed getters copies a value found in the file or in
 * SettingsStore into the other store, so the two agree. Most helpers reach the context or handler
 * through instance, so they only work after onCreate has set it. onCreate also starts remote
 * config, device detection, the image loader, tag and effect managers, and service queries.
 */
package com.torletro.powerdirector;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.Toast;

import app.config.RemoteConfigHelper;
import app.diagnostics.Predefined;
import app.diagnostics.StringUtils;
import app.editor.BroadcastCallback;
import app.editor.DelayedToastRunner;
import app.editor.DeviceListCallback;
import app.core.ActionPreferences;
import app.effect.model.ColorPresetItem;
import app.iap.DeviceCapabilityManager;
import app.library.ui.CloudStickerLibrary;
import app.library.ui.SoundClipLibraryFragment;
import app.produce.profile.ProduceFiles;
import app.tagmanager.TagContainerManager;
import app.util.SettingsStore;
import app.effects.loader.EffectManager;

import com.torletro.powerdirector.DRA140414_02.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * MultiDexApplication is the base class, and attachBaseContext also installs MultiDex before
 * onCreate runs.
 */
public class App extends androidx.multidex.MultiDexApplication {
    /**
     * Set at the start of onCreate and never cleared. Until then, getAppContext, runOnMainThread
     * and post dereference null and throw NullPointerException.
     */
    public static App instance;

    /**
     * The Handler bound to the main looper at application startup.
     */
    public Handler mainHandler = null;

    /**
     * Starts true but is overwritten in onCreate from the FN_ENABLE_PUSH_NOTIFICATION boolean
     * resource.
     */
    public static boolean pushNotificationEnabled = true;
    /**
     * Starts true but is overwritten in onCreate from the FN_ENABLE_SHORTCUT_BADGE boolean
     * resource.
     */
    public static boolean shortcutBadgeEnabled = true;

    /**
     * Reads the installed package's own PackageInfo with no extra flags. Returns 0 if the package
     * manager cannot find it.
     */
    public static int getVersionCode() {
        Context context = App.getAppContext();
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * Returns null, not an empty string, when the package lookup fails. getShortVersionName
     * handles that case.
     */
    public static String getVersionName() {
        Context context = App.getAppContext();
        try {
            PackageInfo packageInfo = App.getAppContext().getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Keeps only the text before the first space. For example, "5.2.1 beta" becomes "5.2.1", a
     * name with no space is returned whole, and a null or empty name gives "".
     */
    public static String getShortVersionName() {
        String version = getVersionName();
        if (TextUtils.isEmpty(version)) {
            return "";
        }

        int offset = version.indexOf(" ");
        if (offset < 0)
            return version;
        else
            return version.substring(0, offset);
    }

    /**
     * Tests the FLAG_DEBUGGABLE bit of the installed application's flags, which is set when the
     * build is marked debuggable.
     */
    public static boolean isDebuggable() {
        ApplicationInfo applicationInfo = App.getAppContext().getApplicationInfo();
        return 0 != (applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE);
    }

    /**
     * Debug switches that are turned on by placing marker files in the app-specific external files
     * directory.
     */
    static public class DebugFlags {
        /**
         * Returns an empty-path File instead of null when there is no context, external storage is
         * unavailable (getExternalFilesDir returns null), or the named file is missing. Callers
         * can then chain isFile() without a null check.
         */
        public static File getFlagFile(String flagFileName) {
            Context context = App.getAppContext();
            if (context == null) {
                return new File("");
            }
            File dir = context.getExternalFilesDir(null);
            if (dir == null) {
                return new File("");
            }
            File ret = new File(dir, flagFileName);
            if (!ret.exists()) {
                return new File("");
            }
            return ret;
        }

        public static boolean isTestFlagSet() {
            // True only when a regular file named "pdr.test" exists in that directory.
            return DebugFlags.getFlagFile("pdr.test").isFile();
        }

        public static boolean isCrashFlagSet() {
            // True only when a regular file named "pdr.crash" exists in that directory.
            return DebugFlags.getFlagFile("pdr.crash").isFile();
        }
    }

    public static boolean isMainThread() {
        // Compares the current thread with the main looper's thread. This works from any thread
        // and needs no instance.
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }

    /**
     * Throws AssertionError, which is an Error, so handlers that catch Exception do not catch it.
     */
    public static void assertMainThread() {
        if (!isMainThread()) {
            throw new AssertionError("Must be called from the main thread!");
        }
    }

    /**
     * On the main thread the action runs synchronously before this returns. From any other thread
     * it is queued on mainHandler and runs later, which needs onCreate to have set instance.
     */
    public static void runOnMainThread(Runnable action) {
        if (isMainThread()) {
            action.run();
        }
        else {
            instance.mainHandler.post(action);
        }
    }

    /** Queues the action on the main thread, to run after the current work even when called there. */
    public static void post(Runnable action) {
        instance.mainHandler.post(action);
    }

    /**
     * Checks only the device's reported state of the active network: connected or connecting, and
     * available. No packet is sent, unlike isNetworkReachable. getActiveNetworkInfo returns null
     * when there is no default network, and that case gives false.
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager connManager = getConnectivityManager();
        NetworkInfo network = connManager.getActiveNetworkInfo();
        if ((network != null) && network.isConnectedOrConnecting()) {
            return network.isAvailable();
        }
        return false;
    }

    /**
     * Persistent string map saved with Java serialization. While enabled is false, each get
     * returns its default or null and each put does nothing. dirty marks that an earlier setup or
     * read failed and that ensureLoaded should try again.
     */
    private static class PreferenceStore {
        /**
         * Computed once, when the class initializes. It becomes the first entry of the secondary
         * storage history when neither store has one yet.
         */
        public static final String secondaryStorageDir = ProduceFiles.SECONDARY_EXTERNAL_STORAGE.getDirectory().getAbsolutePath();
        /**
         * Stays null when initialize fails before reading. Every get and put checks enabled first,
         * so it is not dereferenced in that state.
         */
        public static HashMap<String, String> values = null;
        public static boolean enabled = false;
        public static boolean dirty = false;

        static {
            // Runs on the first use of PreferenceStore, through any of App's preference wrappers.
            // Directory creation and the file read therefore happen on whatever thread calls
            // first.
            enabled = initialize();
        }

        public static void ensureLoaded() {
            // Does nothing unless an earlier load failed and left dirty set.
            loadFromFile();
        }

        /**
         * A missing key or a null value gives defaultValue. A stored string that is not a decimal
         * long makes Long.valueOf throw NumberFormatException.
         */
        public static long getLong(String key, long defaultValue) {
            if (!enabled) {
                return defaultValue;
            }

            String strValue = null;
            if (values.containsKey(key)) {
                strValue = values.get(key);
            }
            if (strValue != null) {
                return Long.valueOf(strValue);
            }
            return defaultValue;
        }

        /**
         * Each put rewrites the whole file synchronously, and several puts in a row mean several
         * full writes.
         */
        public static void putLong(String key, long value) {
            if (!enabled) {
                return;
            }

            values.put(key, String.valueOf(value));
            saveToFile();
        }

        /**
         * Returns null both when the store is disabled and when the key is absent, so callers
         * cannot tell the two apart.
         */
        public static String getString(String key) {
            if (!enabled) {
                return null;
            }

            if (values.containsKey(key)) {
                return values.get(key);
            }
            return null;
        }

        public static void putString(String key, String value) {
            if (!enabled) {
                return;
            }

            values.put(key, value);
            saveToFile();
        }

        /**
         * Returns the value for enabled. It fails only when the folder or the file cannot be
         * created. A file that exists but cannot be read still enables the store, with an empty
         * map and dirty set, so ensureLoaded can merge the contents later.
         */
        public static boolean initialize() {
            String dataPath = App.getAppDataDir();
            File dFile = new File(dataPath); // create folder if it does not exist

            if (!dFile.exists()) {
                if (!dFile.mkdirs()) {
                    dirty = true; // retry loading later
                    return false; // load/save will be canceled
                }
            }

            File pFile = new File(App.getPreferenceFilePath());
            if (!pFile.exists()) { // preference file does not exist
                try {
                    pFile.createNewFile();
                } catch (IOException e) {
                    Log.e("App", e.toString());
                    dirty = true;
                    return false;  // load/save will be canceled
                }
            }

            // readFromFile gives an empty map for a zero-length file, such as one just created
            // above, and null for any other read failure.
            values = readFromFile();
            if (values == null) {
                values = new HashMap<>();
                dirty = true;  // retry loading later
            }

            return true;
        }

        /**
         * Reads the single HashMap written by saveToFile. The overridden resolveClass accepts only
         * the HashMap and String class names. Any other class in the stream raises
         * InvalidClassException, which the outer catch turns into a null result.
         */
        @SuppressWarnings("unchecked")
        public static HashMap readFromFile() {
            FileInputStream fstream = null;
            ObjectInputStream is = null;
            HashMap map = null;

            try {
                // The inner try/finally closes both streams whether the read succeeds or not. An
                // IOException from close also reaches the outer catch blocks.
                try {
                    fstream = new FileInputStream(App.getPreferenceFilePath());
                    is = new ObjectInputStream(fstream) {
                        @Override
                        protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                            String name = desc.getName();
                            if (!HashMap.class.getName().equals(name) && !String.class.getName().equals(name)) {
                                throw new InvalidClassException(name, "Unexpected class in preference file");
                            }
                            return super.resolveClass(desc);
                        }
                    };
                    // If the top-level object is not a HashMap, the cast throws
                    // ClassCastException, which is caught below and gives null.
                    map = (HashMap)is.readObject();
                } finally {
                    if (is != null) {
                        is.close();
                    }
                    if (fstream != null) {
                        fstream.close();
                    }
                }
            } catch (EOFException e) {
                Log.e("App", "EOFException happened: .preference file exists but has no contents.");
                return new HashMap();
            } catch (Exception e) {
                Log.e("App", e.toString());
                return null;
            }

            return map;
        }

        @SuppressWarnings("unchecked")
        public static void loadFromFile() {
            if (!dirty) {
                return;
            }

            String dataPath = App.getAppDataDir();
            File dFile = new File(dataPath); // create folder if it does not exist
            if (!dFile.exists()) {
                if (!dFile.mkdirs()) {
                    return;
                }
            }

            File pFile = new File(App.getPreferenceFilePath());
            if (!pFile.exists()) { // preference file does not exist
                try {
                    pFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
            }

            Map map = readFromFile();
            if (map == null) {
                return;
            }
            if (values == null) {
                values = new HashMap<>();
            }

            // Merges instead of replacing. Keys put in memory that the file lacks are kept, and
            // keys the file has overwrite the in-memory values.
            for (Object key : map.keySet()) {
                ((HashMap) values).put(key, map.get(key));
            }

            // Clearing dirty makes later calls no-ops. Setting enabled turns on the store even if
            // initialize had disabled it.
            dirty = false;
            enabled = true;
        }

        /**
         * FileOutputStream truncates the file, and then the whole current map is written. Errors
         * are only logged, so the caller cannot tell whether the write happened.
         */
        public static void saveToFile() {
            FileOutputStream fstream = null;
            ObjectOutputStream os = null;

            try {
                try {
                    fstream = new FileOutputStream(App.getPreferenceFilePath());
                    os = new ObjectOutputStream(fstream);
                    os.writeObject(values);
                } finally {
                    if (os != null) {
                        os.close();
                    }
                    if (fstream != null) {
                        fstream.close();
                    }
                }
            } catch (Exception e) {
                Log.e("App", e.toString());
            }
        }

        /**
         * A stored 0 counts as "not set". For example, file 0 and SettingsStore 0 write
         * defaultTime to both and return it; file 0 and SettingsStore 5 copy 5 into the file; file
         * 7 and SettingsStore 5 set SettingsStore to 7 and return 7.
         */
        public static long getDailyInitTime(long defaultTime) {
            long lastDailyInitUnoTime = getLong("KEY_LAST_DAILY_INIT_UNO_TIME", 0);
            if (lastDailyInitUnoTime == 0) {
                lastDailyInitUnoTime = SettingsStore.getLastDailyInitUnoTime();
                if (lastDailyInitUnoTime == 0) {
                    setDailyInitTime(defaultTime);
                    lastDailyInitUnoTime = defaultTime;
                } else {
                    putLong("KEY_LAST_DAILY_INIT_UNO_TIME", lastDailyInitUnoTime);
                }
            } else {
                if (lastDailyInitUnoTime != SettingsStore.getLastDailyInitUnoTime()) {
                    SettingsStore.setLastDailyInitUnoTime(lastDailyInitUnoTime);
                }
            }
            return lastDailyInitUnoTime;
        }

        /**
         * Writes the same value to both stores so the getter finds them in agreement.
         */
        public static void setDailyInitTime(long dateTime) {
            putLong("KEY_LAST_DAILY_INIT_UNO_TIME", dateTime);
            SettingsStore.setLastDailyInitUnoTime(dateTime);
        }

        /**
         * Keeps the history as one string with '|' between entries, and does not check for
         * duplicates. Splitting "" gives a single empty element, so an empty history stores just
         * the new path; a history of "a" with "b" added becomes "a|b".
         */
        public static void addProducedVideoPath(String removed) {
            String paths = getProducedVideoPaths();
            String[] pathArray = paths.split("\\|");
            if (TextUtils.isEmpty(pathArray[0])) {
                putString("KEY_REMOVED_PRODUCED_VIDEO_PATH_HISTORY", removed);
                SettingsStore.setRemovedProducedVideoPathHistory(removed);
            } else {
                paths += "|" + removed;  // separate paths by symbol '|'
                putString("KEY_REMOVED_PRODUCED_VIDEO_PATH_HISTORY", paths);
                SettingsStore.setRemovedProducedVideoPathHistory(paths);
            }
        }

        /**
         * Tries three patterns in turn and uses the first that changes the string: "|x", then
         * "x|", then a bare "x". For example, removing b from "a|b|c" gives "a|c", from "b|c"
         * gives "c", and from "b" gives "". Both stores are written only when something was
         * removed.
         */
        public static void removeProducedVideoPath(String removed) {
            String oriPaths = getProducedVideoPaths();
            String newPaths;

            newPaths = oriPaths.replace("|" + removed, "");
            if (newPaths.equals(oriPaths)) {
                newPaths = oriPaths.replace(removed + "|", "");
            }
            if (newPaths.equals(oriPaths)) {
                newPaths = oriPaths.replace(removed, "");
            }

            if (!newPaths.equals(oriPaths)) {
                putString("KEY_REMOVED_PRODUCED_VIDEO_PATH_HISTORY", newPaths);
                SettingsStore.setRemovedProducedVideoPathHistory(newPaths);
            }
        }

        /**
         * Never returns null. When neither store has a history, it stores "" in both and returns
         * it. Otherwise the value from the preference file wins and is copied into SettingsStore.
         */
        public static String getProducedVideoPaths() {
            String paths = getString("KEY_REMOVED_PRODUCED_VIDEO_PATH_HISTORY");
            if (paths == null) {
                paths = SettingsStore.getRemovedProducedVideoPathHistory();
                if (paths == null) {
                    paths = "";
                    putString("KEY_REMOVED_PRODUCED_VIDEO_PATH_HISTORY", paths);
                    SettingsStore.setRemovedProducedVideoPathHistory(paths);
                } else {
                    putString("KEY_REMOVED_PRODUCED_VIDEO_PATH_HISTORY", paths);
                }
            } else {
                if (!paths.equals(SettingsStore.getRemovedProducedVideoPathHistory())) {
                    SettingsStore.setRemovedProducedVideoPathHistory(paths);
                }
            }
            return paths;
        }

        /**
         * Follows the same rules as getProducedVideoPaths, except that an empty history is seeded
         * with secondaryStorageDir instead of "".
         */
        public static String getSecondaryStorageUris() {
            String paths = getString("KEY_SECONDARY_STORAGE_URI_HISTORY");
            if (paths == null) {
                paths = SettingsStore.getSecondaryStorageUriHistory();
                if (paths == null) {
                    paths = secondaryStorageDir;
                    putString("KEY_SECONDARY_STORAGE_URI_HISTORY", paths);
                    SettingsStore.setSecondaryStorageUriHistory(paths);
                } else {
                    putString("KEY_SECONDARY_STORAGE_URI_HISTORY", paths);
                }
            } else {
                if (!paths.equals(SettingsStore.getSecondaryStorageUriHistory())) {
                    SettingsStore.setSecondaryStorageUriHistory(paths);
                }
            }
            return paths;
        }

        /**
         * Moves uri to the front of the history and drops any other copies of it, so it ends up
         * first and appears once. For example, "d" with uri "u" becomes "u|d", "a|u|b" becomes
         * "u|a|b", and "u" stays "u".
         */
        public static void toggleSecondaryStorageUri(String uri) {
            String paths = getSecondaryStorageUris();
            String[] pathArray = paths.split("\\|");
            if (pathArray.length == 1 && !pathArray[0].equals(uri)) {
                putString("KEY_SECONDARY_STORAGE_URI_HISTORY", uri + "|" + paths);
                SettingsStore.setSecondaryStorageUriHistory(uri + "|" + paths);
                return;
            }
            String newPaths = uri;
            for (int i = 0; i < pathArray.length; i++) {
                if (pathArray[i].equals(uri)) {
                    continue;
                }
                newPaths += "|" + pathArray[i];
            }
            putString("KEY_SECONDARY_STORAGE_URI_HISTORY", newPaths);
            SettingsStore.setSecondaryStorageUriHistory(newPaths);
        }

        /**
         * The file value wins over SettingsStore. If neither has a plan, defaultPlan is written to
         * both and returned.
         */
        public static String getSubscriptionPlan(String defaultPlan) {
            String subscriptionPlan = getString("KEY_SUBSCRIPTION_PLAN");
            if (subscriptionPlan == null) {
                subscriptionPlan = SettingsStore.getSubscriptionPlan();
                if (subscriptionPlan == null) {
                    setSubscriptionPlan(defaultPlan);
                    subscriptionPlan = defaultPlan;
                } else {
                    putString("KEY_SUBSCRIPTION_PLAN", subscriptionPlan);
                }
            } else {
                if (!subscriptionPlan.equals(SettingsStore.getSubscriptionPlan())) {
                    SettingsStore.setSubscriptionPlan(subscriptionPlan);
                }
            }
            return subscriptionPlan;
        }

        public static void setSubscriptionPlan(String plan) {
            putString("KEY_SUBSCRIPTION_PLAN", plan);
            SettingsStore.setSubscriptionPlan(plan);
        }

        /**
         * Uses the same file-first sync as getSubscriptionPlan, under the key
         * KEY_SUBSCRIPTION_TYPE.
         */
        public static String getSubscriptionType(String defaultType) {
            String subscriptionType = getString("KEY_SUBSCRIPTION_TYPE");
            if (subscriptionType == null) {
                subscriptionType = SettingsStore.getSubscriptionType();
                if (subscriptionType == null) {
                    setSubscriptionType(defaultType);
                    subscriptionType = defaultType;
                } else {
                    putString("KEY_SUBSCRIPTION_TYPE", subscriptionType);
                }
            } else {
                if (!subscriptionType.equals(SettingsStore.getSubscriptionType())) {
                    SettingsStore.setSubscriptionType(subscriptionType);
                }
            }
            return subscriptionType;
        }

        public static void setSubscriptionType(String type) {
            putString("KEY_SUBSCRIPTION_TYPE", type);
            SettingsStore.setSubscriptionType(type);
        }

        /**
         * Uses the same file-first sync as getSubscriptionPlan, under the key KEY_PURCHASE_TOKEN.
         */
        public static String getPurchaseToken(String defaultToken) {
            String purchaseToken = getString("KEY_PURCHASE_TOKEN");
            if (purchaseToken == null) {
                purchaseToken = SettingsStore.getPurchaseToken();
                if (purchaseToken == null) {
                    setPurchaseToken(defaultToken);
                    purchaseToken = defaultToken;
                } else {
                    putString("KEY_PURCHASE_TOKEN", purchaseToken);
                }
            } else {
                if (!purchaseToken.equals(SettingsStore.getPurchaseToken())) {
                    SettingsStore.setPurchaseToken(purchaseToken);
                }
            }
            return purchaseToken;
        }

        public static void setPurchaseToken(String token) {
            putString("KEY_PURCHASE_TOKEN", token);
            SettingsStore.setPurchaseToken(token);
        }
    }

    /**
     * Retries loading the preference file only when an earlier attempt failed. After a successful
     * load it does nothing.
     */
    public static void reloadPreferences() {
        PreferenceStore.ensureLoaded();
    }

    public static long getDailyInitTime(long defaultTime) {
        return PreferenceStore.getDailyInitTime(defaultTime);
    }

    public static void setDailyInitTime(long dateTime) {
        PreferenceStore.setDailyInitTime(dateTime);
    }

    public static void addProducedVideoPath(String removed) {
        PreferenceStore.addProducedVideoPath(removed);
    }

    public static void removeProducedVideoPath(String removed) {
        PreferenceStore.removeProducedVideoPath(removed);
    }

    /**
     * An empty history splits into one empty string, not an empty array, so callers receive a
     * single "" entry.
     */
    public static String[] getRemovedProducedVideoPaths() {
        String paths = PreferenceStore.getProducedVideoPaths();
        return paths.split("\\|");
    }

    /**
     * String.split drops trailing empty entries, so a history like "u|" gives just ["u"].
     */
    public static String[] getSecondaryStorageUriArray() {
        String paths = PreferenceStore.getSecondaryStorageUris();
        return paths.split("\\|");
    }

    /**
     * The parameter holds a single uri, which is moved to the front of the history.
     */
    public static void toggleSecondaryStorageUri(String paths) {
        PreferenceStore.toggleSecondaryStorageUri(paths);
    }

    public static String getSubscriptionPlan(String defaultPlan) {
        return PreferenceStore.getSubscriptionPlan(defaultPlan);
    }

    public static void setSubscriptionPlan(String plan) {
        PreferenceStore.setSubscriptionPlan(plan);
    }

    public static String getSubscriptionType(String defaultType) {
        return PreferenceStore.getSubscriptionType(defaultType);
    }

    public static void setSubscriptionType(String type) {
        PreferenceStore.setSubscriptionType(type);
    }

    public static String getPurchaseToken(String defaultToken) {
        return PreferenceStore.getPurchaseToken(defaultToken);
    }

    public static void setPurchaseToken(String token) {
        PreferenceStore.setPurchaseToken(token);
    }

    /******************** Application **********************/
    public static App getInstance() {
        // Returns null until onCreate has run.
        return instance;
    }

    public static Context getAppContext() {
        // Dereferences instance, so it throws NullPointerException if called before onCreate.
        return instance.getApplicationContext();
    }

    public static Resources getAppResources() {
        return getAppContext().getResources();
    }

    public static ConnectivityManager getConnectivityManager() {
        // Fetched from the application context on each call rather than cached.
        return (ConnectivityManager)instance.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Comes from the application context, so inflated views get the app theme, not an activity's.
     */
    public static LayoutInflater getLayoutInflater() {
        Context context = App.getAppContext();
        return (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /******************** Names other parts call **********************/
    public static Context getContext() {
        return getAppContext();
    }

    public static Context getCurrentContext() {
        return getAppContext();
    }

    public static LayoutInflater getInflater() {
        return getLayoutInflater();
    }

    public static String getResString(int strResId) {
        return getStringRes(strResId);
    }

    public static String getAppString(int strResId) {
        return getStringRes(strResId);
    }

    public static void checkMainThread() {
        assertMainThread();
    }

    public static void runOnUiThread(Runnable action) {
        runOnMainThread(action);
    }

    public static void showMessage(String message) {
        showShortToast(message);
    }

    public static boolean isDebugBuild() {
        return isDebuggable();
    }

    public static boolean isDebugMode() {
        return isDebuggable();
    }

    public static String getVersionSuffix() {
        // Returns the CONFIG_SR_NUMBER string resource, or "" when it is missing.
        return getSrNumber();
    }

    public static String getAppDataPath() {
        return getAppDataDir();
    }

    /** Where a Drive backup's project package was written when it was sent: its media paths start here. */
    public static String getProjectsPath() {
        return getTempUploadDir();
    }

    public static String getColorPresetPath() {
        return getColorPresetDir();
    }

    public static String getFontsPath() {
        return getFontsDir();
    }

    public static String getFontExtPath() {
        return getCustomFontsDir();
    }

    public static String getReversedPath() {
        return getReversedDir();
    }

    public static String getStabilizedPath() {
        return getStabilizedDir();
    }

    public static String getTempDirPath() {
        return getTempBrowsingPath();
    }

    /** The user group, plan and purchase token that DeviceRegisterTask reports (subscription type, plan, token). */
    public static void setUserType(String type) {
        setSubscriptionType(type);
    }

    /**
     * Stores the given value as the subscription plan.
     */
    public static void setSubscriptionPeriod(String plan) {
        setSubscriptionPlan(plan);
    }

    /**
     * Stores the given value under the purchase token key.
     */
    public static void setSubscriptionPrice(String token) {
        setPurchaseToken(token);
    }

    /** Appends a line to a text file in the app data folder (debug traces of the library scan). */
    public static void logToFile(String line, String fileName) {
        logToFile(line, fileName, true);
    }

    /**
     * try-with-resources closes the writer even when the write fails. append=false truncates the
     * file first. The data folder is not created here, so a missing folder makes the open fail,
     * and that is only logged as a warning.
     */
    public static void logToFile(String line, String fileName, boolean append) {
        try (java.io.FileWriter writer = new java.io.FileWriter(new File(getAppDataDir(), fileName), append)) {
            writer.write(line + "\n");
        } catch (IOException e) {
            Log.w("App", "logToFile: " + e);
        }
    }

    /******************** Path & Path Constant **********************/

    public static String getAppDataDir() {
        // Builds the path from the shared external storage root, and nothing here creates the
        // folder. PreferenceStore.initialize and loadFromFile create it before using it.
        return new File(Environment.getExternalStorageDirectory(), "PowerDirector").getAbsolutePath();
    }

    public static String getPreferenceFilePath() {
        // The leading dot makes this a hidden file on Unix-style listings.
        return getAppDataDir() + File.separator + ".preference";
    }

    public static String getFilesDirPath() {
        // Internal app-private storage, unlike the external folders built from getAppDataDir.
        return App.getAppContext().getFilesDir().toString();
    }

    public static String getColorPresetDir() {
        return getAppDataDir() + File.separator + "color_preset";
    }

    public static String getGoogleDriveDir() {
        return App.getAppDataDir() + File.separator + "GoogleDrive";
    }

    public static String getTempBrowsingPath() {
        // Lives under the app cache directory, which the system may clear when storage runs low.
        return new File(App.getAppContext().getCacheDir(), "TempProjectFilesForBrowsing").getAbsolutePath();
    }

    public static String getTempUploadDir() {
        // A subfolder of getGoogleDriveDir.
        return App.getGoogleDriveDir() + File.separator + "TempProjectFilesForUploading";
    }

    public static String getFontsDir() {
        return App.getAppDataDir() + File.separator + "fonts";
    }

    public static String getCustomFontsDir() {
        // The literal '/' makes this the "custom" subfolder of getFontsDir.
        return App.getAppDataDir() + File.separator + "fonts/custom";
    }

    public static String getInternalFontsDir() {
        // Internal counterpart of getFontsDir, under getFilesDirPath.
        return App.getFilesDirPath() + File.separator + "fonts";
    }

    public static String getReversedDir() {
        return App.getAppDataDir() + File.separator + "reversed";
    }

    public static String getStabilizedDir() {
        return App.getAppDataDir() + File.separator + "stabilized";
    }

    public static String getStickersDir() {
        return App.getAppDataDir() + File.separator + "stickers";
    }

    public static String getDirectorZoneDir() {
        return App.getAppDataDir() + File.separator + "DirectorZone";
    }

    public static String getDirectorZoneBgmDir() {
        return App.getAppDataDir() + File.separator + "DirectorZoneBGM";
    }

    public static String getMusicDir() {
        return App.getAppDataDir() + File.separator + "music";
    }

    /******************** String **********************/
    public static String getStringRes(int strResId) {
        // Throws Resources.NotFoundException for an unknown id.
        return App.getAppResources().getString(strResId);
    }

    /**
     * Formats with the current locale's resources. Returns null only when getResources returned
     * null.
     */
    public static String getFormattedString(int strResId, Object... args) {
        Resources res = App.getAppResources();
        if (res == null) {
            return null;
        } else {
            return res.getString(strResId, args);
        }
    }

    public static void showToast(final String strMessage, final int nDuration) {
        // Drops a message only when it exactly equals the MEDIA_ERROR_UNKNOWN text. Any other
        // message, including other errors, is shown.
        if (getStringRes(R.string.MEDIA_ERROR_UNKNOWN).compareTo(strMessage) == 0) {
            return; // Not shown for unknown media errors.
        }

        // Passes the message and duration to a DelayedToastRunner, run directly on the main thread
        // or posted there from any other thread.
        runOnMainThread(new DelayedToastRunner(strMessage, nDuration));
    }

    public static void showShortToast(int strMessage) {
        showShortToast(getStringRes(strMessage));
    }

    public static void showLongToast(int strMessage) {
        showLongToast(getStringRes(strMessage));
    }

    public static void showShortToast(String strMessage) {
        showToast(strMessage, Toast.LENGTH_SHORT);
    }

    public static void showLongToast(String strMessage) {
        showToast(strMessage, Toast.LENGTH_LONG);
    }

    /**
     * The formatted text comes from getFormattedString, which is then shown as a short toast.
     */
    public static void showShortToastFormatted(int strMessage, Object... formatArgs) {
        showShortToast(getFormattedString(strMessage, formatArgs));
    }

    public static void showLongToastFormatted(int strMessage, Object... formatArgs) {
        showLongToast(getFormattedString(strMessage, formatArgs));
    }

    /**
     * Finds the resource by name at run time, so a build without it still runs. getIdentifier
     * returns 0 for an unknown name, getString(0) then throws, and the catch falls back to "1.0".
     */
    public static String getNoticeVersion() {
        try {
            final Context context = App.getAppContext();
            final Resources res = App.getAppResources();
            final int id = res.getIdentifier("CONFIG_NOTICE_VERSION", "string", context.getPackageName());
            return res.getString(id);
        }
        catch(Throwable t) { /* Ignore */ }
        return "1.0"; // fall-back
    }

    /**
     * Uses the same name-based lookup as getNoticeVersion, falling back to "DE".
     */
    public static String getNoticeVersionType() {
        try {
            final Context context = App.getAppContext();
            final Resources res = App.getAppResources();
            final int id = res.getIdentifier("CONFIG_NOTICE_VERSION_TYPE", "string", context.getPackageName());
            return res.getString(id);
        }
        catch(Throwable t) { /* Ignore */ }
        return "DE"; // fall-back
    }

    /**
     * Returns "" instead of null when the package lookup fails, unlike getVersionName.
     */
    public static String getVersionNameOrEmpty() {
        String versionName = "";
        try {
            versionName = App.getInstance().getApplicationContext().getPackageManager().getPackageInfo(App.getInstance().getApplicationContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("App", "Could not get versionName name: " + e);
        }
        return versionName;
    }

    /******************** Integer **********************/
    public static int getIntegerRes(int nIntResId) {
        // Throws Resources.NotFoundException for an unknown id.
        return App.getAppResources().getInteger(nIntResId);
    }

    /******************** Boolean **********************/
    public static boolean getBooleanRes(int boolResId) {
        return App.getAppResources().getBoolean(boolResId);
    }

    /**
     * Evaluated once, when App is first loaded. It is true on API level 14 and above.
     */
    public static final boolean sdkAtLeast14 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;

    /**
     * Shared across threads as an AtomicBoolean. onCreate resets it to false at startup.
     */
    public static AtomicBoolean remoteConfigSyncing = new AtomicBoolean(false);

    /**
     * Checks the device's network state first and pings only when that passes. The ping blocks the
     * calling thread for up to timeout.
     */
    public static boolean isNetworkReachable(long timeout) {
        ConnectivityManager connManager = getConnectivityManager();
        NetworkInfo network = connManager.getActiveNetworkInfo();
        if (null == network) {
            return false;
        } else if (!network.isConnectedOrConnecting()) {
            return false;
        } else if (!network.isAvailable()) {
            return false;
        } else if (!isGoogleDNSConnected(timeout)) {
            return false;
        }
        return true;
    }

    public static boolean isGoogleDNSConnected(long timeout) {
        Runtime runtime = Runtime.getRuntime();
        Process  pingProcess = null;
        try {
            Log.v("App", "isGoogleDNSConnected ...");
            // Starts the system ping binary with one packet and a -w deadline of timeout seconds,
            // aimed at the address held in the google_dns_address string resource.
            pingProcess = runtime.exec("ping -w " + timeout + " -c 1 " + getResString(R.string.google_dns_address));
            int exitValue = pingProcess.waitFor();
            // Exit code 0 means a reply arrived within the deadline. Any other code, or an I/O or
            // interrupt error, yields false.
            boolean ret = (0 == exitValue) ? true : false;
            Log.v("App", "isGoogleDNSConnected: " + ret);
            return ret;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (pingProcess != null) {
                // Destroys the process in every case, so a ping still running after an exception
                // is not left behind.
                pingProcess.destroy();
            }
        }

        return false;
    }

    /**
     * Always true for debuggable builds. In other builds it checks for an entry named by
     * getShortVersionName in a folder at the external storage root, so "5.2.1 beta" looks for
     * ".../5.2.1".
     */
    public static boolean isFlagFilePresent(){
        if(isDebuggable())
            return true;
        else {
            File f = new File(Environment.getExternalStorageDirectory() + "/torletro/" + App.getShortVersionName());
            if (f.exists())
                return true;
            else
                return false;
        }
    }

    public static String getConfigKey() {
        // Returns the device list string from RemoteConfigHelper. onCreate passes it to
        // Predefined.init after RemoteConfigHelper.init has run.
        return RemoteConfigHelper.getDevicesList();
    }

    public static String getSrNumber() {
        // Uses the same name-based lookup as getNoticeVersion, with "" as the fallback.
        try {
            final Context context = App.getAppContext();
            final Resources res = App.getAppResources();
            final int id = res.getIdentifier("CONFIG_SR_NUMBER", "string", context.getPackageName());
            return res.getString(id);
        }
        catch(Throwable t) { /* Ignore */ }
        return "";
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs right after the base context is attached and before onCreate, so classes in
        // secondary dex files can be loaded during onCreate.
        androidx.multidex.MultiDex.install(this);
    }

    public final void initServicesIfNeeded() {
        // When ActionPreferences reports that no query was made recently, it first records the
        // current time in milliseconds as a decimal string, then queues the sticker, color preset
        // and sound clip work.
        ActionPreferences pref = new ActionPreferences();

        if (!pref.isQueryRecent()) {
            pref.lastQueryDate.set(System.currentTimeMillis() + "");
            CloudStickerLibrary.queueNewTask();
            ColorPresetItem.registerListener();
            SoundClipLibraryFragment.queueClipQueries();
        }
    }

    @Override
    public void onCreate() {
        /* We measure startup time and log it */
        long startupTime$ms = System.currentTimeMillis();
        super.onCreate();

        // Must come first, because getBooleanRes, getConfigKey's callers and every helper that
        // uses getAppContext go through instance.
        instance = this;
        mainHandler = new Handler(getMainLooper());

        shortcutBadgeEnabled = App.getBooleanRes(R.bool.FN_ENABLE_SHORTCUT_BADGE);
        pushNotificationEnabled = App.getBooleanRes(R.bool.FN_ENABLE_PUSH_NOTIFICATION);
        // Initialized before Predefined.init, whose arguments include getConfigKey, which reads
        // from RemoteConfigHelper.
        RemoteConfigHelper.init(R.xml.remote_config_defaults, false);
        Predefined.init(
                this, getConfigKey(),
                new DeviceListCallback(this)
        );

        // Resets the shared sync flag at each process start.
        remoteConfigSyncing.set(false);
        DeviceCapabilityManager.startDetection(new BroadcastCallback(this));
        // Configures the image loader singleton before any screen can request an image.
        App.initImageLoader(getApplicationContext());
        TagContainerManager.load(this);

        EffectManager.init(getAppContext());

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        // Replaces any VM policy set earlier in this process with the one built here.
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();

        initServicesIfNeeded();
        // Logs the elapsed wall-clock time of onCreate in milliseconds.
        Log.v("App", "onCreate took " + (System.currentTimeMillis() - startupTime$ms) + "ms");
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Logs the memory figures from StringUtils whenever the system reports low memory.
        Log.w("App", "onLowMemory: " + StringUtils.getMemoryInfo());
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // level is the platform trim level passed in by the system. It is logged with the current
        // memory figures.
        Log.w("App", "onTrimMemory[" + level + "]: " + StringUtils.getMemoryInfo());
    }

    /**
     * Sets up the Universal Image Loader singleton. Images decode as ARGB_8888, follow EXIF
     * orientation, and are cached both in memory and on disk by default.
     */
    public static void initImageLoader(Context context) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.bitmapConfig(Bitmap.Config.ARGB_8888);
        builder.considerExifParams(true);
        builder.cacheOnDisk(true);
        builder.cacheInMemory(true);
        DisplayImageOptions options = builder.build();

        File cacheDir = StorageUtils.getCacheDirectory(context);
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        config.threadPriority(3);
        config.threadPoolSize(7);
        // LIFO order serves the most recently queued request first, ahead of older ones still
        // waiting.
        config.tasksProcessingOrder(com.nostra13.universalimageloader.core.assist.QueueProcessingType.LIFO);
        // Uses an LRU memory cache capped at 24 * 1024 * 1024 = 25,165,824 bytes.
        config.memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache(24 * 1024 * 1024));
        config.memoryCacheSize(24 * 1024 * 1024);
        config.memoryCacheSizePercentage(25);
        // Keeps thumbnails in a "thumbnail" folder under the cache directory that StorageUtils
        // picks.
        config.diskCache(new com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache(new File(cacheDir, "thumbnail")));
        config.diskCacheSize(50 * 1024 * 1024);
        config.diskCacheFileCount(1000);
        // Names each cached file after the MD5 hash of its image URI.
        config.diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator());
        config.imageDownloader(new com.nostra13.universalimageloader.core.download.BaseImageDownloader(context));
        config.imageDecoder(new com.nostra13.universalimageloader.core.decode.BaseImageDecoder(false));
        config.defaultDisplayImageOptions(options);

        // Builds the configuration and hands it to the ImageLoader singleton shared by the whole
        // app.
        ImageLoaderConfiguration thumbnailConfig = config.build();
        ImageLoader.getInstance().init(thumbnailConfig);
    }

    /**
     * Public, static and not final, so any code can read or reassign it through App.
     */
    public static String detectCapabilityAction = "DETECT_CAPABILITY_BROADCAST";

}
