/*
 * Hands a finished load back to the listeners set on an AdMobAd. On success it delivers the cached
 * content for the ad's unit id and marks that entry shown. On failure it reports the ad as
 * unavailable.
 */
package ad.facebook;

import ad.facebook.AdController.LoadCallback;

public class AdLoadCallbackAdapter implements LoadCallback {
    public final AdMobAd ad;

    public AdLoadCallbackAdapter(AdMobAd ad) {
        this.ad = ad;
    }

    @Override
    public void onLoaded() {
        AdMobAd.AdEntry entry = (AdMobAd.AdEntry) AdMobAd.getAdCache().get(AdMobAd.getAdUnitId(this.ad));
        // Content is delivered only when the cached entry exists, its content is non-empty and a
        // show listener is set. The shown flag set here makes the next loadNewAd request a fresh
        // ad instead of reusing this one.
        if (!(entry == null || entry.content.isEmpty() || AdMobAd.getShowListener(this.ad) == null)) {
            if (entry != null) {
                entry.shown = true;
            }
            AdMobAd.getShowListener(this.ad).onResult(entry.content);
            if (AdMobAd.getEventListener(this.ad) != null) {
                AdMobAd.getEventListener(this.ad).onOpened();
            }
        }
        // When cached show is allowed and the entry was requested more than shortCacheTimeoutMs
        // ago, a replacement is fetched in the background with no callback. For example, 45000 ms
        // since the request is more than 30000, so loadNewAd runs.
        if (entry != null && AdMobAd.isAllowCache(this.ad) && System.currentTimeMillis() - entry.timestamp > AdMobAd.shortCacheTimeoutMs) {
            this.ad.loadNewAd(null, 0);
        }
    }

    @Override
    public void onFailed() {
        if (AdMobAd.getEventListener(this.ad) != null) {
            AdMobAd.getEventListener(this.ad).onUnavailable();
        }
    }
}
