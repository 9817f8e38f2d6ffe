/*
 * Loads and shows interstitials through a static cache holding one entry per placement id, shared
 * by every adapter instance. loadAd reuses, replaces or creates the entry and attaches
 * FacebookInterstitialLoadListener, which marks it loaded. show attaches CachedAdListener, which
 * uncaches the entry on dismissal or error, and on dismissal also starts a reload. init or
 * configureAd must run first, because they set the activity used to build ads and the handler used
 * for dismissal.
 */
package ad.facebook;

import android.os.Handler;
import android.util.Log;

import app.config.ConfigSource;
import app.editor.BaseActivity;
import app.iap.AdPreloader;
import com.facebook.ads.InterstitialAd;

import java.util.HashMap;
import java.util.Map;

/**
 * Simple interstitial adapter for Facebook
 */
public class FacebookInterstitialAdapter extends AdUnitManager implements NativeAdProvider {
    public BaseActivity activity = null;
    public ConfigSource config;
    public InterstitialAd ad;

    public String placementId;
    public String projectId;
    public AdController.ShowCallback callback;
    public Handler handler;

    /**
     * Maximum age of any entry, measured from when its load was requested: 1000 * 3600 = 3,600,000
     * ms, one hour. loadAd discards older entries even when they are loaded.
     */
    public static long CACHE_EXPIRY_MS = 1000 * 3600;

    /**
     * Grace period for an unloaded entry: younger than 5000 ms it counts as still loading, and
     * once older both show and loadAd discard it.
     */
    public static long LOADED_TIMEOUT_MS = 5000;

    public FacebookInterstitialAdapter() {
        handler = null;
        projectId = null;
    }

    /**
     * loadedAtMillis is set when the request is made, not when loading ends; loaded is set by
     * FacebookInterstitialLoadListener and shown is set by CachedAdListener.
     */
    class CachedAd {
        public long loadedAtMillis;
        public InterstitialAd ad;
        public boolean loaded;
        public boolean shown;

        public CachedAd(long loadedAtMillis, InterstitialAd ad) {
            this.loadedAtMillis = loadedAtMillis;
            this.ad = ad;
            this.loaded = false;
            this.shown = false;
        }
    }

    // Interstitials shared across adapter instances, keyed by placement id
    public static Map<String, CachedAd> cache = new HashMap<String, CachedAd>();

    public static String getPlacementId(FacebookInterstitialAdapter adapter) {
        return adapter.placementId;
    }
    public static String getProjectId(FacebookInterstitialAdapter adapter) {
        return adapter.projectId;
    }
    public static AdController.ShowCallback getCallback(FacebookInterstitialAdapter adapter) {
        return adapter.callback;
    }
    public static Handler getHandler(FacebookInterstitialAdapter adapter) {
        return adapter.handler;
    }
    public static Map getCache() {
        return cache;
    }

    @Override
    public void init(BaseActivity activity, String placementId, boolean setting, ConfigSource config) {
        this.activity = activity;
        this.config = config;

        this.placementId = placementId;
        this.callback = null;
        // Bound to the activity's main looper, so the dismissal callback that CachedAdListener
        // posts runs on the main thread.
        this.handler = new Handler(activity.getMainLooper());
    }

    @Override
    public void configureAd(BaseActivity activity, String adUnitId, boolean testMode, String projectId, ConfigSource config) {
        this.projectId = projectId;
        init(activity, adUnitId, testMode, config);
    }

    @Override
    public void show() {

        if (isFbAppMissing(callback))
            return;

        // Loaded entries are shown now. An entry requested under LOADED_TIMEOUT_MS ago gets the
        // listener, which calls show() when loading ends. Older entries are discarded, the unit
        // advanced, a reload started and onUnavailable reported.
        CachedAd cached = cache.get(placementId);
        if (cached != null) {
            CachedAdListener listener = new CachedAdListener(this, cached);

            if (cached.loaded) {
                ad = cached.ad;
                ad.setAdListener(listener);
                cached.ad.show();
            } else if (System.currentTimeMillis() - cached.loadedAtMillis < LOADED_TIMEOUT_MS) {
                ad = cached.ad;
                ad.setAdListener(listener);
            } else {
                cached.ad.setAdListener(null);
                cached.ad.destroy();
                cache.remove(placementId);
                advanceAdUnit(placementId);
                loadAd(null);
                if (callback != null)
                    callback.onUnavailable();
            }
        } else {
            // With no entry there is nothing to show, and no load is started here.
            if (callback != null)
                callback.onUnavailable();
        }
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    /**
     * Only detaches this instance's current ad; the cached entry stays in the static map for
     * reuse.
     */
    @Override
    public void destroy() {
        activity = null;
        if (ad != null) {
            ad.setAdListener(null);
            ad = null;
        }
    }

    public final boolean isFbAppMissing(AdController.LoadCallback callback) {
        if (AdPreloader.shouldBlockFbAd()){
            Log.e(logTag, "No install FB App, not request FB interstitialAd to optimize fill rate.");
            if (callback != null)
                callback.onFailed();
            return true;
        }
        return false;
    }

    public final boolean isFbAppMissing(AdController.ShowCallback callback) {
        if (AdPreloader.shouldBlockFbAd()){
            Log.e(logTag, "No install FB App, not request FB interstitialAd to optimize fill rate.");
            if (callback != null)
                callback.onUnavailable();
            return true;
        }
        return false;
    }

    @Override
    public void loadAd(AdController.LoadCallback callback) {
        if (isFbAppMissing(callback))
            return;

        // Check cache
        CachedAd cached = cache.get(placementId);
        // Discards an entry that was shown, is older than one hour, or is still unloaded after
        // 5000 ms. Example: a loaded, unshown entry requested at t = 0 is reused until t =
        // 3,600,000 ms.
        if (cached != null && (cached.shown
                || System.currentTimeMillis() - cached.loadedAtMillis > CACHE_EXPIRY_MS
                || (!cached.loaded && System.currentTimeMillis() - cached.loadedAtMillis > LOADED_TIMEOUT_MS)
                )) {
            cached.ad.setAdListener(null);
            cached.ad.destroy();
            cache.remove(placementId);
            cached = null;
        }

        FacebookInterstitialLoadListener listener = new FacebookInterstitialLoadListener(this, callback);
        if (cached == null) {
            // The entry is cached before loading starts, so the load listener can find it by
            // placement id when the result arrives.
            ad = new InterstitialAd(activity.getApplicationContext(), resolveUnitId(activity, placementId, config));
            CachedAd newCached = new CachedAd(System.currentTimeMillis(), ad);
            cache.put(placementId, newCached);
            ad.setAdListener(listener);
            ad.loadAd();
        } else if (cached.loaded) {
            ad = cached.ad;
            if (callback != null)
                callback.onLoaded();
        } else {
            // Still loading: replacing the listener routes the result to this call's callback
            // instead of the earlier one.
            ad = cached.ad;
            ad.setAdListener(listener);
        }
    }

    @Override
    public boolean isReady() {
        // Ready only with a loaded entry; age and the shown flag are not checked here.
        CachedAd cached = cache.get(placementId);
        if (cached != null) {
            if (cached.loaded) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setShowCallback(AdController.ShowCallback callback) {
        this.callback = callback;
    }
}
