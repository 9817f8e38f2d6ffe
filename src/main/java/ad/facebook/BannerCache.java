/*
 * Keeps medium-rectangle AdMob banners in two static maps keyed by ad unit id: pendingAds for
 * views whose request is in flight and loadedAds for the last one that filled. fetchAd creates a
 * view with a BannerAdListener, whose first onAdLoaded moves the entry to loadedAds through
 * promote, destroying the view it replaces. load and ensureLoaded serve or refresh from these
 * maps, evicting entries older than timeout and requesting a replacement once one is older than
 * fillTimeout. Stats are posted only when BackupManager.isBackupEnabled() is true.
 */
package ad.facebook;

import android.text.TextUtils;

import app.cloud.api.util.DeviceIdUtil;
import app.iap.AdPreloader;
import app.iap.TextFitUtil;
import app.project.ui.backup.BackupManager;
import app.stats.log.AdStats;
import app.stats.log.AdStats.StatsEvent;

import com.torletro.powerdirector.App;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.HashMap;
import java.util.Map;

public class BannerCache {
    /**
     * Hard age limit in milliseconds (3,000,000 is 50 minutes) after which getValidEntry destroys
     * a loaded banner and reports none.
     */
    public static long timeout = 3000000;
    /**
     * Soft age in milliseconds (30,000 is 30 seconds): an older loaded banner is still served by
     * load, but a replacement is requested as well.
     */
    public static long fillTimeout = 30000;
    /**
     * Static, so every BannerCache instance shares the same banners, with at most one entry per
     * unit id in each map.
     */
    public static Map<String, BannerCache.Entry> loadedAds = new HashMap();
    public static Map<String, BannerCache.Entry> pendingAds = new HashMap();

    public interface Listener {
        void onAdFailedToLoad(int errorCode);
        void onAdOpened();
        void onLoaded(AdView view);
    }

    /**
     * timestamp is the request time set in fetchAd, so both age limits count from the request, not
     * from the fill.
     */
    static class Entry {
        public AdView view;
        public Listener listener;
        public long timestamp;

        public Entry(long t, AdView v, Listener l) {
            timestamp = t;
            view = v;
            listener = l;
        }

        public final void setListener(Listener l) {
            listener = l;
        }

        public static void attachListener(Entry entry, Listener l) {
            entry.setListener(l);
        }
    }

    public BannerCache() {
    }

    public final boolean isPending(String adID) {
        return pendingAds.containsKey(adID);
    }

    /**
     * Used for refresh fills after the first, re-delivering the same AdView to whatever listener
     * is attached now.
     */
    public final void notifyLoaded(String adID) {
        BannerCache.Entry e = (BannerCache.Entry)loadedAds.get(adID);
        if (e != null && e.view != null && e.listener != null) {
            e.listener.onLoaded(e.view);
        }
    }

    public final boolean isExpired(long timestamp) {
        if (System.currentTimeMillis() - timestamp > fillTimeout) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Evicts lazily, so callers get either an entry within timeout or null; e.g. one requested
     * 3,100,000 ms ago exceeds 3,000,000 and is destroyed and removed.
     */
    public final BannerCache.Entry getValidEntry(String adId) {
        Entry entry = (BannerCache.Entry)loadedAds.get(adId);
        if (entry == null) {
            return null;
        }
        if (System.currentTimeMillis() - entry.timestamp > timeout) {
            destroyView(entry);
            loadedAds.remove(adId);
            return null;
        }
        return entry;
    }

    public final void logEvent(String adId, StatsEvent.EventType eventType) {
        if (BackupManager.isBackupEnabled()) {
            StatsEvent ev = new StatsEvent();
            ev.adId = buildLogMessage(adId);
            ev.type = eventType;
            AdStats.post(ev);
        }
    }

    public final String buildLogMessage(String adId) {
        return "AdType = AdMob | Id = " + adId;
    }

    /**
     * Deduplicates requests: while one for adId is in flight, further calls do nothing and do not
     * attach their listener here.
     */
    public final void loadIfAbsent(String adId, Listener listener) {
        if (!isPending(adId)) {
            fetchAd(adId, listener);
        }
    }

    /**
     * The entry enters pendingAds before loadAd, so a second call during loading sees it as
     * pending.
     */
    public final void fetchAd(String adId, Listener listener) {
        AdView adView = new AdView(App.getAppContext());
        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        adView.setAdUnitId(adId);
        Entry entry = new Entry(System.currentTimeMillis(), adView, listener);
        adView.setAdListener(new BannerAdListener(this, adId));
        pendingAds.put(adId, entry);
        adView.loadAd(buildRequest());
        logEvent(adId, StatsEvent.EventType.AD_REQUEST);
    }

    /**
     * Hands the new view to its listener before destroying the replaced one, so the old view stays
     * usable until then.
     */
    public final void promote(String adId) {
        Entry newEntry = (Entry) pendingAds.remove(adId);
        Entry oldEntry = (Entry) loadedAds.get(adId);
        loadedAds.put(adId, newEntry);
        if (newEntry.listener != null) {
            newEntry.listener.onLoaded(newEntry.view);
        }
        destroyView(oldEntry);
    }

    /**
     * event is 2 from onAdOpened or 3 from onAdLeftApplication, and AdPreloader decides from the
     * mediation adapter's simple class name whether it counts for this ad. A counted click not
     * flagged as rapid notifies onAdOpened, requests a replacement banner and logs AD_CLICK.
     */
    public final void handleClick(int event, String adId) {
        Entry entry = (Entry) loadedAds.get(adId);
        if (entry != null && entry.listener != null) {
            boolean isExpectedAdResult;
            isExpectedAdResult = AdPreloader.isExpectedAdResult(event, AdPreloader.simpleClassName(entry.view.getMediationAdapterClassName()));
            if (isExpectedAdResult) {
                if (!TextFitUtil.isRapidClick()) {
                    entry.listener.onAdOpened();
                    loadIfAbsent(adId, entry.listener);
                    logEvent(adId, StatsEvent.EventType.AD_CLICK);
                }
                return;
            }
        }
    }

    public final AdRequest buildRequest() {
        AdRequest.Builder builder = new AdRequest.Builder();
        if (App.isFlagFilePresent()) {
            builder.addTestDevice(getTestDeviceId());
        }
        return builder.build();
    }

    public final String getTestDeviceId() {
        String deviceIdFromMac = DeviceIdUtil.hash(new String[]{DeviceIdUtil.getDeviceId(App.getAppContext())});
        if (TextUtils.isEmpty(deviceIdFromMac)) {
            return "YOUR_TEST_DEVICE_ID";
        }
        return deviceIdFromMac;
    }

    /**
     * Clearing the listener first keeps the destroyed view from calling back into the cache.
     */
    public final void destroyView(Entry entry) {
        if (entry != null && entry.view != null) {
            entry.view.setAdListener(null);
            entry.view.destroy();
        }
    }

    /**
     * Preloads without a listener when no entry within timeout exists; a pending request makes
     * this a no-op.
     */
    public void ensureLoaded(String unitId) {
        if (getValidEntry(unitId) == null) {
            requestAd(unitId);
        }
    }

    public final void requestAd(String id) {
        loadIfAbsent(id, null);
    }

    /**
     * An in-flight request always takes the new listener, so the caller also hears the next fill.
     * E.g. a banner requested 40,000 ms ago is delivered at once and, being past 30,000, triggers
     * a refresh.
     */
    public void load(String unitId, Listener listener) {
        Entry valid = getValidEntry(unitId);
        Entry pending = (Entry) pendingAds.get(unitId);
        if (isPending(unitId)) {
            Entry.attachListener(pending, listener);
        }
        if (valid == null) {
            loadIfAbsent(unitId, listener);
        } else {
            // serve the cached ad, and fetch a fresh one once it is older than fillTimeout
            Entry.attachListener(valid, listener);
            listener.onLoaded(valid.view);
            if (isExpired(valid.timestamp)) {
                loadIfAbsent(unitId, listener);
            }
        }
    }

    public static Map getPendingAds() {
        return pendingAds;
    }

    public static Map getLoadedAds() {
        return loadedAds;
    }

    public static void destroyEntry(BannerCache thisObject, Entry entry) {
        thisObject.destroyView(entry);
    }

    public static void notifyLoadedById(BannerCache thisObject, String id) {
        thisObject.notifyLoaded(id);
    }

    public static void logEventFor(BannerCache thisObject, String id, StatsEvent.EventType event) {
        thisObject.logEvent(id, event);
    }

    public static void loadAndPromote(BannerCache thisObject, String id) {
        thisObject.promote(id);
    }

    public static void handleClickFor(BannerCache thisObject, int event, String id) {
        thisObject.handleClick(event, id);
    }
}
