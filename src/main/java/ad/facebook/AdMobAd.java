/*
 * Loads native ads for one ad unit id and keeps at most one loaded ad per id in a static cache
 * that every instance shares. There are two request paths. preloadAd writes straight into the
 * cache entry. loadNewAd fills a separate pending entry that replaces the cache entry only once it
 * loads. Builder listeners call back through the static accessors into onPreloadAdLoaded,
 * onPendingAdLoaded and the failure and click handlers. Consecutive failures can move this ad to
 * the back of a shared priority queue. Analytics and stats events are posted for requests,
 * results, errors and clicks.
 */
package ad.facebook;

import android.util.Log;

import ad.facebook.AdController.LoadCallback;
import ad.facebook.AdController.ResultCallback;
import ad.facebook.AdController.ShowCallback;
import app.config.ConfigSource;
import app.editor.BaseActivity;
import app.iap.AdPreloader;
import app.iap.Analytics;
import app.iap.FlurryAnalytics;
import app.iap.TextFitUtil;
import app.stats.log.AdStats;
import app.stats.log.AdStats.StatsEvent;
import app.stats.log.AdStats.StatsEvent.EventType;

import com.nostra13.universalimageloader.core.ImageLoader;

import com.torletro.powerdirector.App;
import com.google.ads.mediation.facebook.FacebookAdapter;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

import java.util.HashMap;
import java.util.Map;
import java.util.Queue;

public class AdMobAd extends AdUnitManager implements ManagedAd {
    public static final String TAG;
    /**
     * Keyed by adUnitId, not by the resolved request id, so all instances configured with the same
     * id share and replace the same entry.
     */
    public static Map<String, AdEntry> adCache;
    /**
     * Maximum age of a cache entry or pending request: 3000000 ms, which is 50 minutes. Older
     * entries are discarded and requested again.
     */
    public static long cacheTimeoutMs = 3000000;
    public static long longCacheTimeoutMs = 3000000;
    /**
     * A shown entry may be reused for 30000 ms when cached show is disabled; useLessRequestMode
     * extends this to longCacheTimeoutMs.
     */
    public static long shortCacheTimeoutMs = 30000;
    public String adUnitId;
    public boolean allowCache;
    public ConfigSource config;
    public int continueFailCount;
    public int continueFailLimit;
    public NativeAd currentAd;
    public ShowCallback eventListener;
    public int failCount;
    public boolean loadImages;
    public int maxRetryTimes;
    // Ad unit id actually requested, resolved from adUnitId on each load
    public String requestAdUnitId;
    /**
     * The in-flight loadNewAd request. While it is non-null, further loadNewAd calls attach their
     * callback to it instead of issuing another request.
     */
    public AdEntry pendingEntry;
    /**
     * Shared with other ads. Only the head of the queue is rotated, and only by
     * increaseContinueFailCount.
     */
    public Queue<ManagedAd> priorityQueue;
    public boolean readConfigOnLoad;
    public ResultCallback showListener;
    public boolean useLessRequestMode;
    public int successCount;

    /**
     * timestamp holds the request time, not the load time, so every age check counts from when the
     * ad was asked for.
     */
    class AdEntry {
        public NativeAdHolder content;
        public long timestamp;
        public AdLoader.Builder builder;
        public AdLoader loader;
        public LoadCallback callback;
        /**
         * loaded is set when an ad arrives, and shown is set by AdLoadCallbackAdapter after
         * delivery. Together they decide whether loadNewAd can reuse the entry.
         */
        public boolean loaded;
        public boolean shown;

        public AdEntry(long timestamp, AdLoader.Builder builder, AdLoader loader, LoadCallback callback) {
            this.timestamp = timestamp;
            this.builder = builder;
            this.loader = loader;
            this.callback = callback;
            this.loaded = false;
            this.shown = false;
        }
    }

    static {
        TAG = "t";
        adCache = new HashMap();
    }

    /**
     * Static accessors let the package's listener and adapter classes read and drive an instance's
     * state.
     */
    public static void resetContinueFailCountOf(AdMobAd ad) {
        ad.resetContinueFailCount();
    }

    public static AdEntry getPendingEntry(AdMobAd ad) {
        return ad.pendingEntry;
    }

    public static ResultCallback getShowListener(AdMobAd ad) {
        return ad.showListener;
    }

    public static ShowCallback getEventListener(AdMobAd ad) {
        return ad.eventListener;
    }

    public static boolean isAllowCache(AdMobAd ad) {
        return ad.allowCache;
    }

    public static String getTag() {
        return TAG;
    }

    public static Map getAdCache() {
        return adCache;
    }

    public static AdEntry setPendingEntry(AdMobAd ad, AdEntry entry) {
        ad.pendingEntry = entry;
        return entry;
    }

    public static void onPendingAdLoadedFor(AdMobAd ad, NativeAd nativeAd) {
        ad.onPendingAdLoaded(nativeAd);
    }

    public static String getAdUnitId(AdMobAd ad) {
        return ad.adUnitId;
    }

    public static void increaseContinueFailCountOf(AdMobAd ad) {
        ad.increaseContinueFailCount();
    }

    public static void onPreloadAdLoadedFor(AdMobAd ad, NativeAd nativeAd) {
        ad.onPreloadAdLoaded(nativeAd);
    }

    public static void reportEventFor(AdMobAd ad, EventType type) {
        ad.reportEvent(type);
    }

    public static void recordLoadResultFor(AdMobAd ad, boolean isSuccess) {
        ad.recordLoadResult(isSuccess);
    }

    public static void checkAndReportClickFor(AdMobAd ad, int errorCode) {
        ad.checkAndReportClick(errorCode);
    }

    public AdMobAd() {
        this.eventListener = null;
        this.maxRetryTimes = 0;
        this.readConfigOnLoad = false;
        this.loadImages = false;
        this.allowCache = true;
        this.showListener = null;
        this.continueFailCount = 0;
        this.successCount = 0;
        this.failCount = 0;
        this.priorityQueue = null;
        this.useLessRequestMode = false;
    }

    @Override
    public void init(BaseActivity activity, String adUnitId, boolean gdprFlag, ConfigSource config) {
        configure(activity, adUnitId, gdprFlag, config, false);
    }

    @Override
    public void configure(BaseActivity activity, String adUnitId, boolean gdprFlag, ConfigSource config, boolean readConfigOnLoad) {
        this.adUnitId = adUnitId;
        this.config = config;
        this.readConfigOnLoad = readConfigOnLoad;
    }

    @Override
    public String toString() {
        return "AdType = AdMob | Id = " + this.adUnitId;
    }

    @Override
    public void setPreRenderImage(boolean preRenderImage) {
        this.loadImages = preRenderImage;
    }

    @Override
    public void setAllowCachedShow(boolean allowCachedShow) {
        this.allowCache = allowCachedShow;
    }

    @Override
    public void setShowCallback(ShowCallback listener) {
        this.eventListener = listener;
    }

    @Override
    public void setLoadedListener(ResultCallback listener) {
        this.showListener = listener;
    }

    public void setMaxRetryTimes(int max) {
        this.maxRetryTimes = max;
    }

    /**
     * Reuses the cached ad only if it is loaded and not yet shown; otherwise it requests a new one
     * into pendingEntry. The callback receives onLoaded either immediately or after
     * onPendingAdLoaded, and through AdLoadListener on failure.
     */
    @Override
    public void loadNewAd(LoadCallback callback, int retries) {
        Log.d(TAG, "AdMob native loadNewAd");
        AdEntry entry = (AdEntry) adCache.get(this.adUnitId);
        if (entry == null || !entry.loaded || entry.shown) {
            long now;
            if (this.pendingEntry == null) {
                // The unit id is resolved fresh on each request, and recordLoadResult reports this
                // resolved value.
                this.requestAdUnitId = resolveUnitId(App.getAppContext(), this.adUnitId, this.config);
                if (this.readConfigOnLoad) {
                    // loadConfig runs after retries was passed in, so a changed maxRetryTimes only
                    // affects later calls that read the field, such as retryLoad.
                    loadConfig();
                }
                if (AdPreloader.hasTestAdFile()) {
                    this.requestAdUnitId = "ca-app-pub-0000000000000000/0000000000";
                }
                AdLoader.Builder adBuilder = new AdLoader.Builder(App.getAppContext(), this.requestAdUnitId);
                setAdListenersWithCallback(callback, adBuilder, retries);
                // The builder is kept alongside the loader so that its ad listener can be detached
                // when this entry is discarded.
                this.pendingEntry = new AdEntry(System.currentTimeMillis(), adBuilder, adBuilder.withNativeAdOptions(new NativeAdOptions.Builder().setReturnUrlsForImageAssets(false).setVideoOptions(new VideoOptions.Builder().setStartMuted(true).build()).build()).build(), callback);
                this.pendingEntry.loader.loadAd(new AdRequest.Builder().addNetworkExtrasBundle(FacebookAdapter.class, new FacebookAdapter.FacebookExtrasBundleBuilder().setNativeAdChoicesIconExpandable(true).build()).build());
                reportEvent(EventType.AD_REQUEST);
            } else if (entry != null) {
                now = System.currentTimeMillis();
                // A pending request older than cacheTimeoutMs is treated as stale. Its listener
                // and callback are detached so a late response does nothing, and the recursive
                // call then issues a fresh request.
                if (!(this.pendingEntry == null || now - this.pendingEntry.timestamp <= cacheTimeoutMs)) {
                    this.pendingEntry.builder.withAdListener(null);
                    this.pendingEntry.callback = null;
                    this.pendingEntry = null;
                    loadNewAd(callback, retries);
                    return;
                }
            }
            // A later caller replaces the callback waiting on an existing pending request, so only
            // the most recent callback is notified.
            if (callback != null && this.pendingEntry != null) {
                this.pendingEntry.callback = callback;
            }
        } else {
            // The cached ad is loaded and unshown; the callback is answered synchronously with no
            // network request.
            Log.d(TAG, "AdMob native use unShowed preload Ad");
            if (callback != null) {
                callback.onLoaded();
            }
        }
    }

    /**
     * Fills the shared cache entry directly. Entries older than cacheTimeoutMs, and entries that
     * were shown too long ago while cached show is disabled, are dropped and requested again
     * through recursion. Every other case reuses the existing entry and either answers the
     * callback now or stores it until the load completes.
     */
    @Override
    public void preloadAd(LoadCallback callback, int retries) {
        Log.d(TAG, "AdMob native preloadAd");
        AdEntry entry = (AdEntry) adCache.get(this.adUnitId);
        if (entry == null) {
            this.requestAdUnitId = resolveUnitId(App.getAppContext(), this.adUnitId, this.config);
            if (this.readConfigOnLoad) {
                loadConfig();
            }
            if (AdPreloader.hasTestAdFile()) {
                this.requestAdUnitId = "ca-app-pub-0000000000000000/0000000000";
            }
            AdLoader.Builder adBuilder = new AdLoader.Builder(App.getAppContext(), this.requestAdUnitId);
            setAdListeners(adBuilder, retries);
            entry = new AdEntry(System.currentTimeMillis(), adBuilder, adBuilder.withNativeAdOptions(new NativeAdOptions.Builder().setReturnUrlsForImageAssets(false).setVideoOptions(new VideoOptions.Builder().setStartMuted(true).build()).build()).build(), callback);
            // The entry is cached before the request starts, so calls made while it is loading
            // find it and only attach their callback.
            adCache.put(this.adUnitId, entry);
            entry.loader.loadAd(new AdRequest.Builder().addNetworkExtrasBundle(FacebookAdapter.class, new FacebookAdapter.FacebookExtrasBundleBuilder().setNativeAdChoicesIconExpandable(true).build()).build());
            reportEvent(EventType.AD_REQUEST);
        } else if (System.currentTimeMillis() - entry.timestamp > cacheTimeoutMs) {
            entry.builder.withAdListener(null);
            entry.callback = null;
            if (adCache.containsKey(this.adUnitId)) {
                adCache.remove(this.adUnitId);
            }
            preloadAd(callback, retries);
        } else if (this.allowCache || !entry.loaded || !entry.shown || System.currentTimeMillis() - entry.timestamp <= (this.useLessRequestMode ? longCacheTimeoutMs : shortCacheTimeoutMs)) {
            if (entry.loaded) {
                if (callback != null) {
                    entry.callback = callback;
                    // Marks the content as already reported before the callback runs.
                    entry.content.reported = true;
                    callback.onLoaded();
                }
            } else if (callback != null) {
                // A still-loading entry keeps only the latest callback; onPreloadAdLoaded fires it
                // once and clears it.
                entry.callback = callback;
            }
        } else {
            // Detaching the listener keeps the old loader from calling back after its entry has
            // left the cache.
            entry.builder.withAdListener(null);
            entry.callback = null;
            if (adCache.containsKey(this.adUnitId)) {
                adCache.remove(this.adUnitId);
            }
            preloadAd(callback, retries);
        }
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    /**
     * Showing goes through the preload path, using AdLoadCallbackAdapter as the callback and
     * maxRetryTimes as the retry budget.
     */
    @Override
    public void show() {
        preloadAd(createLoadCallback(), this.maxRetryTimes);
    }

    /**
     * Callbacks and listeners are cut so that no late load reaches a torn-down caller. The cache
     * entry itself stays in the shared map.
     */
    @Override
    public void destroy() {
        AdEntry entry = (AdEntry) adCache.get(this.adUnitId);
        if (entry != null) {
            entry.callback = null;
            if (entry.content != null) {
                entry.content.setListener(null);
            }
        }
        if (this.pendingEntry != null) {
            this.pendingEntry.callback = null;
        }
        this.eventListener = null;
        this.showListener = null;
        // Passing null means the previously replaced native ad is destroyed unconditionally.
        destroyDeprecatedContent(null);
    }

    /**
     * Unlike show, this uses the pending path, which skips a loaded ad that has already been
     * shown.
     */
    @Override
    public void retryLoad() {
        loadNewAd(createLoadCallback(), this.maxRetryTimes);
    }

    @Override
    public void setQueue(Queue<ManagedAd> priorityQueue, int limit) {
        this.priorityQueue = priorityQueue;
        this.continueFailLimit = limit;
    }

    /**
     * Called after a load finally fails. With limit 3 and queue [this, other], the third
     * consecutive failure moves this ad to give [other, this] and resets the count to 0. A
     * single-element queue is never rotated.
     */
    public final void increaseContinueFailCount() {
        this.continueFailCount++;
        Log.d(TAG, toString() + " increaseContinueFailCount " + this.continueFailCount);
        if (this.priorityQueue != null) {
            ManagedAd head = (ManagedAd) this.priorityQueue.peek();
            if (this.priorityQueue.size() > 1 && head == this && this.continueFailCount >= this.continueFailLimit) {
                this.priorityQueue.offer(this.priorityQueue.poll());
                resetContinueFailCount();
                Log.d(TAG, toString() + " is continueFail " + this.continueFailLimit + " times,adjust order to low priority. failAd : " + this + " Queue = " + this.priorityQueue);
            }
        }
    }

    @Override
    public int getContinueFailCount() {
        return this.continueFailCount;
    }

    public final void resetContinueFailCount() {
        this.continueFailCount = 0;
    }

    /**
     * Completes a preloadAd request. The content is wrapped according to its native format, marked
     * loaded, and the waiting callback is fired once and cleared.
     */
    public final void onPreloadAdLoaded(NativeAd nativeAd) {
        AdEntry entry = (AdEntry) adCache.get(this.adUnitId);
        if (entry != null) {
            if (nativeAd instanceof NativeAppInstallAd) {
                entry.content = new NativeAdHolder((NativeAppInstallAd) nativeAd);
            } else if (nativeAd instanceof NativeContentAd) {
                entry.content = new NativeAdHolder((NativeContentAd) nativeAd);
            }
            entry.loaded = true;
            preloadImages(entry);
            if (entry.callback != null) {
                entry.callback.onLoaded();
                entry.callback = null;
            }
        }
    }

    /**
     * Completes a loadNewAd request by swapping the pending entry into the cache. The old cached
     * entry is detached and removed first so its loader can no longer call back.
     */
    public final void onPendingAdLoaded(NativeAd nativeAd) {
        if (this.pendingEntry != null) {
            AdEntry entry = (AdEntry) adCache.get(this.adUnitId);
            NativeAdHolder oldHolder = null;
            if (entry != null) {
                oldHolder = entry.content;
                entry.content = null;
                entry.builder.withAdListener(null);
                entry.callback = null;
                adCache.remove(this.adUnitId);
            }
            if (nativeAd instanceof NativeAppInstallAd) {
                this.pendingEntry.content = new NativeAdHolder((NativeAppInstallAd) nativeAd);
            } else if (nativeAd instanceof NativeContentAd) {
                this.pendingEntry.content = new NativeAdHolder((NativeContentAd) nativeAd);
            }
            this.pendingEntry.loaded = true;
            preloadImages(this.pendingEntry);
            // The old native ad is kept as currentAd so destroyDeprecatedContent can free it
            // later. The UI listener moves to the new holder, so clicks on the new content are
            // still reported.
            if (oldHolder != null) {
                this.currentAd = oldHolder.getNativeAd();
                this.pendingEntry.content.setListener(oldHolder.getListener());
                oldHolder.setListener(null);
            }
            adCache.put(this.adUnitId, this.pendingEntry);
            if (this.pendingEntry.callback != null) {
                this.pendingEntry.callback.onLoaded();
                this.pendingEntry.callback = null;
            }
            // Clearing pendingEntry lets the next loadNewAd start another request.
            this.pendingEntry = null;
        }
    }

    /**
     * The count is taken after incrementing. For example, two successes followed by a failure log
     * load_count_3.
     */
    public final void recordLoadResult(boolean isSuccess) {
        String adId = this.requestAdUnitId;
        if (isSuccess) {
            this.successCount++;
            Analytics.logEvent("NativeAdRequest", "load_id_ADMOB_" + adId, "success", "load_count_" + (this.successCount + this.failCount));
            return;
        }
        this.failCount++;
        Analytics.logEvent("NativeAdRequest", "load_id_ADMOB_" + adId, "fail", "load_count_" + (this.successCount + this.failCount));
    }

    /**
     * Keys are the configured unit id with a suffix. It only runs when readConfigOnLoad was set
     * through configure.
     */
    public final void loadConfig() {
        if (this.config != null) {
            this.maxRetryTimes = this.config.getInt(this.adUnitId + "_maxRetryTimes");
            this.useLessRequestMode = this.config.getBoolean(this.adUnitId + "_isUseLessRequestMode");
        }
    }

    /**
     * The listener set for the loadNewAd path; the failure listener carries the retry budget.
     */
    public final void setAdListenersWithCallback(LoadCallback callback, AdLoader.Builder adBuilder, int retries) {
        adBuilder.forAppInstallAd(new AppInstallLoadListener(this));
        adBuilder.forContentAd(new ContentLoadListener(this));
        adBuilder.withAdListener(new AdLoadListener(this, retries));
    }

    /**
     * The counterpart listener set for the preloadAd path.
     */
    public final void setAdListeners(AdLoader.Builder adBuilder, int retries) {
        adBuilder.forAppInstallAd(new AppInstallPreloadListener(this));
        adBuilder.forContentAd(new ContentPreloadListener(this));
        adBuilder.withAdListener(new NativePreloadErrorListener(this, retries));
    }

    public final LoadCallback createLoadCallback() {
        return new AdLoadCallbackAdapter(this);
    }

    /**
     * Starts an image fetch only when pre-rendering is on and the main image has a URI but no
     * drawable yet. The listener ignores every outcome.
     */
    public final void preloadImages(AdEntry entry) {
        NativeAdHolder content = entry.content;
        if (this.loadImages && content != null) {
            NativeAd.Image image = (NativeAd.Image) content.getImage();
            if (image != null && image.getDrawable() == null && image.getUri() != null) {
                ImageLoader.getInstance().loadImage(image.getUri().toString(), new ImageLoadListener(this));
            }
        }
    }

    // Destroys the previously shown native ad unless it is still used by the given content
    @Override
    public void destroyDeprecatedContent(NativeAdHolder content) {
        if (this.currentAd != null) {
            boolean needDestroy = true;
            // Destruction is postponed when the given content still wraps currentAd. The ad is
            // then kept for a later call.
            if (content != null) {
                NativeAd nativeAd = content.getNativeAd();
                if (nativeAd != null && nativeAd == this.currentAd) {
                    Log.d(TAG, "the native content is using,delay to destroy.");
                    needDestroy = false;
                }
            }
            if (needDestroy) {
                if (this.currentAd instanceof NativeAppInstallAd) {
                    ((NativeAppInstallAd) this.currentAd).destroy();
                    Log.d(TAG, "destroyDeprecatedContent");
                } else if (this.currentAd instanceof NativeContentAd) {
                    ((NativeContentAd) this.currentAd).destroy();
                    Log.d(TAG, "destroyDeprecatedContent");
                }
                this.currentAd = null;
            }
        }
    }

    /**
     * The code is passed to AdPreloader.isExpectedAdResult together with the content's adapter
     * name. Nothing is reported without a cached entry, content and a UI listener.
     */
    public final void checkAndReportClick(int errorCode) {
        AdEntry entry = (AdEntry) adCache.get(this.adUnitId);
        if (entry != null) {
            NativeAdHolder content = entry.content;
            if (content != null && content.getListener() != null && AdPreloader.isExpectedAdResult(errorCode, content.getAdapterName())) {
                // Clicks that TextFitUtil.isRapidClick flags are dropped before the listener is
                // notified or any click event is sent.
                if (TextFitUtil.isRapidClick()) {
                    return;
                }
                content.getListener().onTypeChanged(content.getType());
                reportAdClick();
            }
        }
    }

    public final void reportAdClick() {
        Map<String, String> params = new HashMap();
        params.put("type", "AdMob");
        params.put("AdUnitId", this.adUnitId);
        FlurryAnalytics.logEventWithParams("ad_onclick", params);
        reportEvent(EventType.AD_CLICK);
    }

    /**
     * The event id is toString, so it carries the configured unit id rather than the resolved
     * request id.
     */
    public final void reportEvent(EventType type) {
        StatsEvent event = new StatsEvent();
        event.adId = toString();
        event.type = type;
        event.limited = this.useLessRequestMode;
        AdStats.post(event);
    }

    @Override
    public void setUseLessRequestMode(boolean isUseLessRequestMode) {
        this.useLessRequestMode = isUseLessRequestMode;
    }

    @Override
    public boolean isUseLessRequestMode() {
        return this.useLessRequestMode;
    }
}
