/*
 * Relays AdMob banner events for one ad unit key into BannerCache. firstLoad separates the initial
 * fill of a pending AdView from later refreshes of the same view once it sits in the loaded map,
 * so success and failure act on the map that holds it.
 */
package ad.facebook;

import com.google.android.gms.ads.AdListener;

import app.stats.log.AdStats.StatsEvent;

public class BannerAdListener extends AdListener {
    public final BannerCache cache;
    public final String key;
    public boolean firstLoad = true;

    public BannerAdListener(BannerCache adCache, String id) {
        cache = adCache;
        key = id;
    }

    /**
     * Removes the entry from whichever map holds the view, destroys it and forwards the error code
     * to the entry's listener.
     */
    public void onAdFailedToLoad(int errorCode) {
        BannerCache.Entry entry = null;
        if (firstLoad) {
            entry = (BannerCache.Entry) BannerCache.getPendingAds().remove(key);
        } else {
            entry = (BannerCache.Entry) BannerCache.getLoadedAds().remove(key);
        }
        BannerCache.destroyEntry(cache, entry);
        if (entry.listener != null) {
            entry.listener.onAdFailedToLoad(errorCode);
        }
        BannerCache.logEventFor(cache, key, StatsEvent.EventType.AD_ERROR);
    }

    public void onAdLeftApplication() {
        super.onAdLeftApplication();
        BannerCache.handleClickFor(cache, 3, key);
    }

    public void onAdLoaded() {
        if (firstLoad) {
            BannerCache.loadAndPromote(cache, key);
        } else {
            BannerCache.notifyLoadedById(cache, key);
        }
        firstLoad = false;
        BannerCache.logEventFor(cache, key, StatsEvent.EventType.AD_FILL);
    }

    public void onAdOpened() {
        super.onAdOpened();
        BannerCache.handleClickFor(cache, 2, key);
    }
}
