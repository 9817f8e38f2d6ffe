/*
 * Handles a cached interstitial once show() has attached this listener to it. Display marks the
 * placement's entry as shown. Dismissal reports closing on the adapter's handler, destroys and
 * uncaches the entry, and starts a fresh load. An error uncaches the entry, advances the ad unit
 * and reports the ad unavailable, and a load that finishes after show() displays the ad at once.
 * The cache is the adapter's static map keyed by placement id, which loadAd and
 * FacebookInterstitialLoadListener also read and change.
 */
package ad.facebook;

import app.iap.FlurryAnalytics;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;

import java.util.HashMap;
import java.util.Map;

public class CachedAdListener implements InterstitialAdListener {
    public final FacebookInterstitialAdapter adapter;
    public final FacebookInterstitialAdapter.CachedAd cachedAd;

    public CachedAdListener(FacebookInterstitialAdapter adapter, FacebookInterstitialAdapter.CachedAd cachedAd) {
        this.adapter = adapter;
        this.cachedAd = cachedAd;
    }

    @Override
    public void onInterstitialDisplayed(com.facebook.ads.Ad ad) {
        // Reads the placement's current entry rather than the field; loadAd discards any entry
        // marked shown, so the next load starts afresh.
        FacebookInterstitialAdapter.CachedAd cachedAd = (FacebookInterstitialAdapter.CachedAd) FacebookInterstitialAdapter.getCache().get(FacebookInterstitialAdapter.getPlacementId(adapter));
        if (cachedAd != null) {
            cachedAd.shown = true;
        }

        if (FacebookInterstitialAdapter.getCallback(adapter) != null)
            FacebookInterstitialAdapter.getCallback(adapter).onOpened();
    }

    @Override
    public void onInterstitialDismissed(com.facebook.ads.Ad ad) {
        // Posting makes onClosed run on the handler's looper after this method returns, rather
        // than inside the ad's callback.
        FacebookInterstitialAdapter.getHandler(adapter).post(new DismissRunnable(this));

        FacebookInterstitialAdapter.CachedAd cachedAd = (FacebookInterstitialAdapter.CachedAd) FacebookInterstitialAdapter.getCache().get(FacebookInterstitialAdapter.getPlacementId(adapter));
        if (cachedAd != null) {
            cachedAd.ad.setAdListener(null);
            cachedAd.ad.destroy();
            FacebookInterstitialAdapter.getCache().remove(FacebookInterstitialAdapter.getPlacementId(adapter));
        }

        // With a null callback the replacement load reports to nobody; isReady turns true once it
        // completes.
        adapter.loadAd(null);
    }

    @Override
    public void onError(com.facebook.ads.Ad ad, AdError adError) {
        // The identity check removes only the entry this listener belongs to, so a newer entry
        // cached under the same placement survives.
        if (FacebookInterstitialAdapter.getCache().get(FacebookInterstitialAdapter.getPlacementId(adapter)) == cachedAd) {
            cachedAd.ad.setAdListener(null);
            cachedAd.ad.destroy();
            FacebookInterstitialAdapter.getCache().remove(FacebookInterstitialAdapter.getPlacementId(adapter));
        }
        adapter.advanceAdUnit(FacebookInterstitialAdapter.getPlacementId(adapter));

        if (FacebookInterstitialAdapter.getCallback(adapter) != null)
            FacebookInterstitialAdapter.getCallback(adapter).onUnavailable();
    }

    @Override
    public void onAdLoaded(com.facebook.ads.Ad ad) {
        // Reached only when show() attached this listener before loading finished. It calls show()
        // here, as show() does for an entry that is already loaded.
        cachedAd.ad.show();
    }

    @Override
    public void onAdClicked(com.facebook.ads.Ad ad) {
        Map<String,String> params = new HashMap<String, String>();
        params.put("type","FB");
        params.put("AdUnitId", FacebookInterstitialAdapter.getPlacementId(adapter));

        FlurryAnalytics.logEventWithParams("ad_onclick", params);

    }

    @Override
    public void onLoggingImpression(com.facebook.ads.Ad ad) {

    }
}
