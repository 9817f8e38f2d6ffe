/*
 * Wraps an AdMob InterstitialAd and shares loaded ads across instances through a static cache
 * keyed by ad unit id. init must run first to record the activity, unit id and a main-looper
 * Handler. loadAd then reuses, waits on or replaces the cached entry, and show either displays a
 * loaded ad, defers to one still loading, or reports onUnavailable. InterstitialLoadListener and
 * InterstitialShowListener set the entry's loaded and shown flags and reach back into this class
 * through its static accessors.
 */
package ad.facebook;

import android.os.Handler;
import android.text.TextUtils;

import app.config.ConfigSource;
import app.cloud.api.util.DeviceIdUtil;
import app.editor.BaseActivity;
import app.iap.FlurryAnalytics;

import com.torletro.powerdirector.App;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.HashMap;
import java.util.Map;

public class AdMobInterstitial  implements NativeAdProvider {
    /**
     * Shared by all instances, so instances using the same unit id see one InterstitialAd and one
     * pair of loaded and shown flags.
     */
    public static Map<String, CacheEntry> cache = new HashMap();
    /**
     * Maximum age of a cache entry in milliseconds (3,600,000 ms is one hour), counted from when
     * its request was made.
     */
    public static long cacheTimeout = 3600000;
    /**
     * How long in milliseconds (5,000 is five seconds) an unfinished load is still awaited before
     * loadAd or show discard it.
     */
    public static long loadTimeout = 5000;
    public String adUnitId;
    public BaseActivity context = null;
    public Handler handler = null;
    public InterstitialAd interstitial;
    public String projectId = null;
    public ShowCallback showCallback;

    /**
     * loadedAt is the request time, not the fill time; loaded is set by
     * InterstitialLoadListener.onAdLoaded and shown by InterstitialShowListener.onAdOpened.
     */
    class CacheEntry {
        public boolean loaded;
        public long loadedAt;
        public InterstitialAd interstitial;
        public boolean shown;

        public CacheEntry(long loadedAt, InterstitialAd interstitial) {
            this.loadedAt = loadedAt;
            this.interstitial = interstitial;
            loaded = false;
            shown = false;
        }
    }

    /**
     * Records projectId, which logAdClick sends with each click, then runs init with the remaining
     * arguments.
     */
    public void configureAd(BaseActivity context, String fb, boolean forgiveError, String projectId, ConfigSource configSource) {
        this.projectId = projectId;
        init(context, fb, forgiveError, configSource);
    }

    /**
     * Drops only this instance's references; the cached entry and its InterstitialAd stay in the
     * static cache for later instances.
     */
    public void destroy() {
        interstitial = null;
        context = null;
    }

    /**
     * projectId stays null here unless configureAd was used rather than init alone.
     */
    public final void logAdClick() {
        Map<String, String> params = new HashMap();
        params.put("type", "AdMob");
        params.put("AdUnitId", adUnitId);
        params.put("projectId", projectId);
        FlurryAnalytics.logEventWithParams("ad_onclick", params);
    }

    /**
     * Clears showCallback, so setShowCallback must come after init; the Handler is where
     * InterstitialShowListener posts the close callback.
     */
    public void init(BaseActivity context, String adUnitId, boolean forgiveError, ConfigSource configSource) {
        this.context = context;
        this.adUnitId = adUnitId;
        showCallback = null;
        handler = new Handler(context.getMainLooper());
    }

    /**
     * Three outcomes: no usable entry starts a fresh request and caches it, a loaded entry is
     * adopted and callback.onLoaded fires at once, and an entry still loading gets a new listener
     * so this callback receives its result.
     */
    public void loadAd(final LoadCallback callback) {
        CacheEntry entry = (CacheEntry) cache.get(adUnitId);
        // drop a cached ad that was already shown, has expired, or is still loading past loadTimeout
        if (entry != null && (entry.shown
                || System.currentTimeMillis() - entry.loadedAt > cacheTimeout
                || (!entry.loaded && System.currentTimeMillis() - entry.loadedAt > loadTimeout))) {
            // Without detaching, a late onAdLoaded from the dropped ad would look up the unit id
            // and mark the replacement entry as loaded.
            entry.interstitial.setAdListener(null);
            cache.remove(adUnitId);
            entry = null;
        }
        InterstitialLoadListener loadListener = new InterstitialLoadListener(this, callback);
        // E.g. an unloaded entry requested 6,000 ms ago exceeds loadTimeout and was dropped above;
        // one requested 2,000 ms ago survives and is awaited below.
        if (entry == null) {
            // Built on the application context, so the cached ad holds no reference to the
            // activity passed to init.
            interstitial = new InterstitialAd(App.getAppContext());
            interstitial.setAdUnitId(adUnitId);
            interstitial.setAdListener(loadListener);
            // Caching before loadAd lets a second loadAd or show on the same unit find the request
            // pending instead of issuing another.
            CacheEntry e = new CacheEntry(System.currentTimeMillis(), interstitial);
            cache.put(adUnitId, e);
            interstitial.loadAd(buildRequest());
        } else if (entry.loaded) {
            interstitial = entry.interstitial;
            if (callback != null) {
                callback.onLoaded();
            }
        } else {
            interstitial = entry.interstitial;
            // Replacing the listener means only the latest caller's callback hears the outcome; an
            // earlier waiting callback gets nothing.
            interstitial.setAdListener(loadListener);
        }
    }

    public void pause() {
    }

    public void resume() {
    }

    public void setShowCallback(ShowCallback showCallback) {
        this.showCallback = showCallback;
    }

    /**
     * A missing entry reports onUnavailable without starting a load; a stale unloaded entry is
     * dropped, a fresh load with no callback begins, and onUnavailable is reported too.
     */
    public void show() {
        CacheEntry entry = (CacheEntry) cache.get(adUnitId);
        if (entry != null) {
            InterstitialShowListener showListener = new InterstitialShowListener(this, entry);
            if (entry.loaded) {
                interstitial = entry.interstitial;
                entry.interstitial.setAdListener(showListener);
                entry.interstitial.show();
                return;
            } else if (System.currentTimeMillis() - entry.loadedAt < loadTimeout) {
                interstitial = entry.interstitial;
                entry.interstitial.setAdListener(showListener);
                return;
            } else {
                entry.interstitial.setAdListener(null);
                cache.remove(adUnitId);
                loadAd(null);
            }
        }
        if (showCallback != null) {
            showCallback.onUnavailable();
        }
    }

    /**
     * Hashes the device id and falls back to a fixed literal when the hash is empty.
     */
    public static String getTestDeviceId() {
        String deviceIdFromMac = DeviceIdUtil.hash(new String[]{DeviceIdUtil.getDeviceId(App.getAppContext())});
        if (TextUtils.isEmpty(deviceIdFromMac)) {
            return "YOUR_TEST_DEVICE_ID";
        }
        return deviceIdFromMac;
    }

    /**
     * Adds a test device only when App.isFlagFilePresent() is true; otherwise the request is a
     * default one.
     */
    public final AdRequest buildRequest() {
        AdRequest.Builder builder = new AdRequest.Builder();
        if (App.isFlagFilePresent()) {
            builder.addTestDevice(getTestDeviceId());
        }
        return builder.build();
    }

    /**
     * Exposes the shared cache to the listener classes, which read and remove entries by unit id.
     */
    public static Map getCache() {
        return cache;
    }

    public static Handler getHandler(AdMobInterstitial thisObject) {
        return thisObject.handler;
    }

    public static ShowCallback getShowCallback(AdMobInterstitial thisObject) {
        return thisObject.showCallback;
    }

    public static String getAdUnitId(AdMobInterstitial thisObject) {
        return thisObject.adUnitId;
    }

    public static void onAdClicked(AdMobInterstitial thisObject) {
        thisObject.logAdClick();
    }

    /**
     * True only when an entry exists and its load finished; age and the shown flag are not
     * checked.
     */
    public boolean isReady() {
        CacheEntry entry = (CacheEntry) cache.get(adUnitId);
        if (entry != null) {
            return entry.loaded;
        }
        return false;
    }
}
