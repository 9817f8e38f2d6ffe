/*
 * Loads and hands out Facebook native ads for one ad unit id through two paths that share a static
 * cache keyed by unit id. preloadAd puts a loading entry into the cache at once and reuses it once
 * it is ready. loadNewAd keeps its own in-flight request in cachedNativeAd, which
 * NativeAdLoadListener later moves into the cache, keeping the replaced ad as loadedAd until
 * destroyDeprecatedContent releases it. Consecutive failures are counted, and at a limit they move
 * this ad from the head to the tail of the queue given by setQueue. The static accessors let this
 * package's listener and callback classes read and update this state.
 */
package ad.facebook;

import android.util.Log;
import android.widget.ImageView;

import app.config.ConfigSource;
import app.editor.BaseActivity;
import app.iap.AdPreloader;
import app.iap.Analytics;
import app.stats.log.AdStats;

import com.torletro.powerdirector.App;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;

import java.util.HashMap;
import java.util.Map;
import java.util.Queue;

// 提供 Facebook 廣告
public class FacebookNativeAd extends AdUnitManager implements ManagedAd {
    /**
     * Holds one request's state. loadedAt is stamped when the request is created, ready is set
     * once it has loaded, shown once AdLoadCallback has delivered it to a loaded listener, and
     * consumed once preloadAd has reused it from the cache.
     */
    class CachedAd {
        public CachedAd(long loadedAt, NativeAd ad) {
            this.loadedAt = loadedAt;
            this.ad = ad;
            ready = false;
            shown = false;
        }

        public long loadedAt;
        public NativeAd ad;
        public boolean ready;
        public boolean shown;
        public boolean consumed;
    }

    public static final String TAG = "D";

    /**
     * The ad most recently handed out; AdLoadCallback reads it when a load completes.
     */
    public NativeAd preloadedAd = null;
    /**
     * The ad that loadNewAd replaced in the cache, kept so it can be destroyed once no holder
     * still shows it.
     */
    public NativeAd loadedAd;
    public AdController.ShowCallback resultListener = null;
    public int maxRetryTimes = 0;
    public ConfigSource config;
    public String adUnitId;
    public String placementId;
    public boolean useCustomConfig = false;  // 用於 request 前
    public boolean useLessRequestMode;
    public boolean preRenderImage = false;  // 用於 loaded 後，預先觸發 ImageView 的繪製
    public boolean allowCachedShow = true;
    /**
     * Hard age limit for any entry, 3,000,000 ms or 50 minutes, after which both load paths
     * destroy the entry and request again.
     */
    public static long expireMillis = 3000000;
    /**
     * Age limits for a shown entry when cached reuse is refreshed: 30 seconds normally and 50
     * minutes in less-request mode.
     */
    public static long shortExpireMillis = 30000;
    public static long longExpireMillis = 3000000;
    /**
     * Static, so every instance with the same unit id shares one entry.
     */
    public static Map<String, CachedAd> cachedAds = new HashMap<String, CachedAd>();
    /**
     * The in-flight loadNewAd request. While it is non-null a request is under way, so a second
     * call only re-points its listener.
     */
    public CachedAd cachedNativeAd;
    public int maxContinueFailCount;
    public AdController.ResultCallback loadedListener = null;
    /**
     * Consecutive failures since the last success or demotion, compared against
     * maxContinueFailCount.
     */
    public int continueFailCount = 0;
    public int successCount = 0;
    public int failCount = 0;
    public Queue<ManagedAd> adQueue = null;

    @Override
    public void destroy() {
        // The preloaded ad is destroyed only when the shared entry for this unit holds some other
        // ad. When the entry holds this same ad it stays usable by other instances, and when there
        // is no entry the reference is only dropped.
        if (preloadedAd != null) {
            CachedAd preloadAd = (CachedAd) FacebookNativeAd.cachedAds.get(adUnitId);
            if ((preloadedAd != null) && (preloadAd != null && preloadAd.ad != preloadedAd)) {
                preloadedAd.setAdListener(null);
                try {
                    preloadedAd.unregisterView();
                    preloadedAd.destroy();
                } catch (Exception e) {
                }
            }
            preloadedAd = null;
        }
        resultListener = null;
        loadedListener = null;
        // Passing no holder means loadedAd is destroyed unconditionally.
        destroyDeprecatedContent(null);
    }

    public final AdController.LoadCallback createLoadCallback() {
        return new AdLoadCallback(this);
    }

    /**
     * Reads per-unit overrides; for unit id u the keys are u_maxRetryTimes and
     * u_isUseLessRequestMode. The request paths call it when useCustomConfig is set, after the
     * placement id has been resolved.
     */
    public final void loadConfig() {
        if (config == null) return;
        maxRetryTimes = config.getInt(adUnitId + "_maxRetryTimes");
        useLessRequestMode = config.getBoolean(adUnitId + "_isUseLessRequestMode");
    }

    @Override
    public void show() {
        // Showing goes through the preload path, so a ready cached ad can be reused instead of
        // making a new request.
        preloadAd(createLoadCallback(), maxRetryTimes);
    }

    @Override
    public String toString() {
        return "AdType = FB | Id = " + adUnitId;
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public boolean isUseLessRequestMode() {
        return useLessRequestMode;
    }
    
    @Override
    public void setAllowCachedShow(boolean allowCachedShow) {
        this.allowCachedShow = allowCachedShow;
    }
    
    @Override
    public void setPreRenderImage(boolean preRenderImage) {
        this.preRenderImage = preRenderImage;
    }

    @Override
    public void setLoadedListener(AdController.ResultCallback listener) {
        loadedListener = listener;
    }

    @Override
    public void configure(final BaseActivity activity, String adUnitId, boolean useLessRequestMode, final ConfigSource config, boolean useCustomConfig) {
        this.adUnitId = adUnitId;
        this.config = config;
        this.useCustomConfig = useCustomConfig;
        this.useLessRequestMode = useLessRequestMode;
    }

    @Override
    public void init(final BaseActivity activity, String adUnitId, boolean useLessRequestMode, final ConfigSource config) {
        configure(activity, adUnitId, useLessRequestMode, config, false);
    }

    @Override
    public void setShowCallback(AdController.ShowCallback listener) {
        resultListener = listener;
    }

    public void setMaxRetryTimes(int times) {
        maxRetryTimes = times;
    }

    @Override
    public void destroyDeprecatedContent(NativeAdHolder nativeAdHolder) {
        // loadedAd survives only when the given holder wraps that exact ad. In that case the
        // destroy waits for a later call with a different holder or none.
        if (loadedAd != null) {
            boolean usingNativeContent = false;
            if (nativeAdHolder != null) {
                NativeAd fbAd = nativeAdHolder.getFbAd();
                if (fbAd != null) {
                    if (fbAd == loadedAd) {
                        usingNativeContent = true;
                    }
                }
            }
            if (!usingNativeContent) {
                Log.d(TAG, "destroyDeprecatedContent");
                // SDK exceptions are logged and swallowed, and loadedAd is cleared even when these
                // calls throw.
                try {
                    loadedAd.setAdListener(null);
                    loadedAd.unregisterView();
                    loadedAd.destroy();
                } catch (Exception ex) {
                    Log.e(TAG, "unregisterView fail : " + ex.getLocalizedMessage());
                }

                loadedAd = null;
            } else {
                Log.d(TAG, "the native content is using,delay to destroy.");
            }
        }
    }

    public final boolean handleNoFbApp(AdController.LoadCallback callback) {
        // When Facebook ads are blocked, no request is made but a failure is still counted, so
        // repeated blocking can still demote this ad in the queue.
        if (AdPreloader.shouldBlockFbAd()) {
            Log.e(TAG, "No install FB App, not request FB nativeAd to optimize fill rate.");
            increaseContinueFailCount();
            if (callback != null) {
                callback.onFailed();
            }
            return true;
        }
        return false;
    }

    @Override
    public void loadNewAd(AdController.LoadCallback callback, int retryTimes) {
        Log.d(TAG, "FB native loadNewAd");
        if (handleNoFbApp(callback)) {
            return;
        }
        CachedAd cachedAd = cachedAds.get(adUnitId);
        // A loaded entry that has not been shown yet is reused without a new request.
        if (cachedAd != null && cachedAd.ready && !cachedAd.shown) {
            Log.d(TAG, "FB native use unShowed preload Ad");
            preloadedAd = cachedAd.ad;
            if (callback != null) {
                callback.onLoaded();
            }
        } else if (cachedNativeAd == null) {
            // With no request in flight, a new one is started and kept in cachedNativeAd rather
            // than in the shared cache until it loads.
            placementId = resolveUnitId(App.getAppContext(), adUnitId, config);
            if (useCustomConfig) {
                loadConfig();
            }
            NativeAd nativeAd = new NativeAd(App.getAppContext(), placementId);
            cachedNativeAd = new CachedAd(System.currentTimeMillis(), nativeAd);
            nativeAd.setAdListener(createLoadNewListener(callback, retryTimes));
            nativeAd.loadAd();
            reportEvent(AdStats.StatsEvent.EventType.AD_REQUEST);
        } else {
            long now = System.currentTimeMillis();
            CachedAd loadingAd = cachedNativeAd;
            // A request older than expireMillis is abandoned. Because cachedNativeAd is cleared
            // first, the recursive call starts a fresh request.
            if (now - loadingAd.loadedAt > expireMillis) {
                NativeAd nativeAd = loadingAd.ad;
                if (nativeAd != null) {
                    nativeAd.setAdListener(null);
                    cachedNativeAd.ad.destroy();
                }
                cachedNativeAd = null;
                loadNewAd(callback, retryTimes);
            } else {
                NativeAd nativeAd = loadingAd.ad;
                if (nativeAd != null) {
                    // A request still within its age limit gets the newest callback. This replaces
                    // the previous listener, so only this caller hears the result.
                    nativeAd.setAdListener(createLoadNewListener(callback, retryTimes));
                }
            }
        }
    }

    @Override
    public void preloadAd(AdController.LoadCallback callback, int retryTimes) {
        Log.d(TAG, "FB native preloadAd");
        if (handleNoFbApp(callback)) {
            return;
        }
        CachedAd cachedAd = cachedAds.get(adUnitId);
        // The new entry goes into the shared cache before it loads, with ready still false, so
        // later calls see it as loading instead of requesting again.
        if (cachedAd == null) {
            placementId = resolveUnitId(App.getAppContext(), adUnitId, config);
            if (useCustomConfig) {
                loadConfig();
            }
            preloadedAd = new NativeAd(App.getAppContext(), placementId);
            CachedAd newAd = new CachedAd(System.currentTimeMillis(), preloadedAd);
            preloadedAd.setAdListener(createPreloadListener(callback, retryTimes));
            preloadedAd.loadAd();
            cachedAds.put(adUnitId, newAd);
            reportEvent(AdStats.StatsEvent.EventType.AD_REQUEST);
        } else if (System.currentTimeMillis() - cachedAd.loadedAt > expireMillis) {
            NativeAd nativeAd = cachedAd.ad;
            if (nativeAd != null) {
                nativeAd.setAdListener(null);
                cachedAd.ad.destroy();
            }
            if (cachedAds.containsKey(adUnitId)) {
                cachedAds.remove(adUnitId);
            }
            preloadAd(callback, retryTimes);
        } else if (!allowCachedShow && cachedAd.ready && cachedAd.shown
                && System.currentTimeMillis() - cachedAd.loadedAt > (useLessRequestMode ? longExpireMillis : shortExpireMillis)) {
            // Reached when cached reuse is off and the entry, already loaded and shown, is past
            // the short or long limit; it is replaced the same way. For example, with less-request
            // mode off a shown entry 31,000 ms old is refreshed.
            NativeAd nativeAd = cachedAd.ad;
            if (nativeAd != null) {
                nativeAd.setAdListener(null);
                cachedAd.ad.destroy();
            }
            if (cachedAds.containsKey(adUnitId)) {
                cachedAds.remove(adUnitId);
            }
            preloadAd(callback, retryTimes);
        } else if (cachedAd.ready) {
            // A ready entry is reused and marked consumed, and AdLoadCallback copies that flag
            // into the holder's reported flag.
            preloadedAd = cachedAd.ad;
            cachedAd.consumed = true;
            if (callback != null) {
                callback.onLoaded();
            }
        } else {
            // While the entry is still loading, this caller takes over its listener so that it
            // gets the result.
            NativeAd nativeAd = cachedAd.ad;
            if (nativeAd != null) {
                preloadedAd = nativeAd;
                preloadedAd.setAdListener(createPreloadListener(callback, retryTimes));
            }
        }
    }

    @Override
    public void retryLoad() {
        // A retry goes through loadNewAd, which reuses only an unshown ready entry, and gets the
        // full retry budget.
        loadNewAd(createLoadCallback(), maxRetryTimes);
    }

    @Override
    public void setQueue(Queue<ManagedAd> queue, int maxAllowContinueFailCount) {
        adQueue = queue;
        maxContinueFailCount = maxAllowContinueFailCount;
    }

    @Override
    public int getContinueFailCount() {
        return continueFailCount;
    }

    public final AdListener createPreloadListener(AdController.LoadCallback callback, int retryTimes) {
        return new NativePreloadListener(this, retryTimes, callback);
    }

    public final AdListener createLoadNewListener(AdController.LoadCallback callback, int retryTimes) {
        return new NativeAdLoadListener(this, retryTimes, callback);
    }

    public final void increaseContinueFailCount() {
        continueFailCount++;
        Log.d(TAG, toString() + " increaseContinueFailCount " + continueFailCount);
        Queue<ManagedAd> queue = adQueue;
        if (queue != null) {
            ManagedAd first = queue.peek();
            // Demotion needs another ad in the queue and this ad at its head. With
            // maxContinueFailCount 3, the third consecutive failure moves this ad to the tail and
            // restarts the count at zero.
            if (adQueue.size() > 1 && first == this && continueFailCount >= maxContinueFailCount) {
                // move this ad from the head to the tail of the queue
                adQueue.offer(adQueue.poll());
                resetContinueFailCount();
                Log.d(TAG,
                        toString() + " is continueFail " + maxContinueFailCount + " times,adjust order to low priority. failAd : " + this
                        + " Queue = " + adQueue);
            }
        }
    }

    public final void resetContinueFailCount() {
        continueFailCount = 0;
    }

    public final void reportLoadResult(boolean success) {
        String id = placementId;
        if (success) {
            successCount++;
            // The label counts every attempt, this one included: after 2 successes and 1 failure,
            // a new success logs load_count_4.
            Analytics.logEvent("NativeAdRequest", "load_id_FB_" + id, "success", "load_count_" + (successCount + failCount));
        } else {
            failCount++;
            Analytics.logEvent("NativeAdRequest", "load_id_FB_" + id, "fail", "load_count_" + (successCount + failCount));
        }
    }

    public final void preRenderCachedAd(CachedAd cachedAd) {
        if (preRenderImage) {
            NativeAd nativeAd = cachedAd.ad;
            if (nativeAd != null && nativeAd.getAdCoverImage() != null) {
                // The ImageView is never attached to a layout; it only gives the download call a
                // target.
                NativeAd.downloadAndDisplayImage(nativeAd.getAdCoverImage(), new ImageView(App.getAppContext()));
            }
        }
    }

    public final void reportEvent(AdStats.StatsEvent.EventType type) {
        AdStats.StatsEvent statsEvent = new AdStats.StatsEvent();
        // The stat id is the toString form, "AdType = FB | Id = " followed by the unit id, and
        // limited records less-request mode.
        statsEvent.adId = toString();
        statsEvent.type = type;
        statsEvent.limited = useLessRequestMode;
        AdStats.post(statsEvent);
    }

    @Override
    public void setUseLessRequestMode(boolean useLessRequestMode) {
        this.useLessRequestMode = useLessRequestMode;
    }

    public static String getAdUnitId(FacebookNativeAd ad) {
        return ad.adUnitId;
    }
    
    public static String getTag() {
        return TAG;
    }
    
    /**
     * Returned as a raw Map, so callers cast each value to CachedAd.
     */
    public static Map getCachedAds() {
        return cachedAds;
    }
    
    public static void resetFailCount(FacebookNativeAd ad) {
        ad.resetContinueFailCount();
    }
    
    public static CachedAd getCachedNativeAd(FacebookNativeAd ad) {
        return ad.cachedNativeAd;
    }
    
    public static void preRenderCachedAd(FacebookNativeAd ad, FacebookNativeAd.CachedAd preloadAd) {
        ad.preRenderCachedAd(preloadAd);
    }
    
    public static void recordLoadResultFor(FacebookNativeAd ad, boolean result) {
        ad.reportLoadResult(result);
    }
    
    public static NativeAd setLoadedAd(FacebookNativeAd ad, NativeAd nativeAd) {
        ad.loadedAd = nativeAd;
        return nativeAd;
    }
    
    public static void reportEventFor(FacebookNativeAd ad, AdStats.StatsEvent.EventType event) {
        ad.reportEvent(event);
    }
    
    public static void recordLoadFailure(FacebookNativeAd ad) {
        ad.increaseContinueFailCount();
    }
    
    public static AdController.ResultCallback getLoadedListener(FacebookNativeAd ad) {
        return ad.loadedListener;
    }
    
    public static NativeAd setPreloadedAd(FacebookNativeAd ad, NativeAd nativeAd) {
        ad.preloadedAd = nativeAd;
        return nativeAd;
    }
    
    public static CachedAd setCachedNativeAd(FacebookNativeAd ad, FacebookNativeAd.CachedAd preloadAd) {
        ad.cachedNativeAd = preloadAd;
        return preloadAd;
    }
    
    public static NativeAd getPreloadedAd(FacebookNativeAd ad) {
        return ad.preloadedAd;
    }
    
    public static boolean isUseLessRequest(FacebookNativeAd ad) {
        return ad.useLessRequestMode;
    }
    
    public static boolean isAllowCachedShow(FacebookNativeAd ad) {
        return ad.allowCachedShow;
    }
    
    public static AdController.ShowCallback getResultListener(FacebookNativeAd ad) {
        return ad.resultListener;
    }
}
