/*
 * Passes the end of a load back to the FacebookNativeAd that started it. A failure reports the ad
 * as unavailable. A success wraps the loaded ad in a NativeAdHolder with a click listener and
 * delivers it, then checks whether the shared cache entry is old enough to need a fresh load in
 * the background.
 */
package ad.facebook;

public class AdLoadCallback implements AdController.LoadCallback {
    public final FacebookNativeAd ad;

    public AdLoadCallback(FacebookNativeAd ad) {
        this.ad = ad;
    }

    @Override
    public void onFailed() {
        if (FacebookNativeAd.getResultListener(ad) != null) {
            FacebookNativeAd.getResultListener(ad).onUnavailable();
        }
    }

    @Override
    public void onLoaded() {

        FacebookNativeAd.CachedAd cachedAd = (FacebookNativeAd.CachedAd) FacebookNativeAd.getCachedAds().get(FacebookNativeAd.getAdUnitId(ad));
        if (FacebookNativeAd.getPreloadedAd(ad) != null && (FacebookNativeAd.getPreloadedAd(ad).isAdLoaded())) {
            NativeAdHolder content = new NativeAdHolder(FacebookNativeAd.getPreloadedAd(ad));
            // The entry's consumed flag, set when preloadAd reused a ready cached ad, becomes the
            // holder's reported flag.
            if (cachedAd != null) content.reported = cachedAd.consumed;
            FacebookNativeAd.getPreloadedAd(ad).setAdListener(new AdClickListener(this, content));
            if (FacebookNativeAd.getLoadedListener(ad) != null) {
                // Marking the shared entry shown makes loadNewAd stop reusing it and request a new
                // ad instead.
                if (cachedAd != null) cachedAd.shown = true;
                FacebookNativeAd.getLoadedListener(ad).onResult(content);
                if (FacebookNativeAd.getResultListener(ad) != null) {
                    FacebookNativeAd.getResultListener(ad).onOpened();
                }
            }
        }

        // check expire
        if (cachedAd != null && FacebookNativeAd.isAllowCachedShow(ad)) {
            long millis = System.currentTimeMillis() - cachedAd.loadedAt;
            if (millis > (FacebookNativeAd.isUseLessRequest(ad)?
                    FacebookNativeAd.longExpireMillis:FacebookNativeAd.shortExpireMillis)) {
                // Refreshes in the background with no callback and no retries. With less-request
                // mode off, an entry loaded 40,000 ms ago is past the 30,000 ms short limit and
                // triggers it.
                ad.loadNewAd(null, 0);
            }
        }
    }
}
