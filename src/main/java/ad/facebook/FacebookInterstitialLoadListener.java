/*
 * Receives the result of an interstitial load started by loadAd. Success marks the placement's
 * cached entry loaded and reports onLoaded. Failure destroys and uncaches the entry, advances the
 * ad unit and reports onFailed. Display and dismissal do nothing, because show replaces this
 * listener with CachedAdListener before the ad appears, and a click logs an analytics event that
 * includes projectId when one is set.
 */
package ad.facebook;

import app.iap.FlurryAnalytics;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;

import java.util.HashMap;
import java.util.Map;

public class FacebookInterstitialLoadListener implements InterstitialAdListener {
    public final FacebookInterstitialAdapter adapter;
    public final AdController.LoadCallback callback;

    public FacebookInterstitialLoadListener(FacebookInterstitialAdapter adapter, AdController.LoadCallback callback) {
        this.adapter = adapter;
        this.callback = callback;
    }

    @Override
    public void onInterstitialDisplayed(com.facebook.ads.Ad ad) {

    }

    @Override
    public void onInterstitialDismissed(com.facebook.ads.Ad ad) {

    }

    @Override
    public void onError(com.facebook.ads.Ad ad, AdError adError) {
        // Clears whatever entry the placement holds now, without checking that it is the one this
        // load was for.
        FacebookInterstitialAdapter.CachedAd cached = (FacebookInterstitialAdapter.CachedAd) FacebookInterstitialAdapter.getCache().get(FacebookInterstitialAdapter.getPlacementId(adapter));
        if (cached != null) {
            cached.ad.setAdListener(null);
            cached.ad.destroy();
            FacebookInterstitialAdapter.getCache().remove(FacebookInterstitialAdapter.getPlacementId(adapter));
        }

        adapter.advanceAdUnit(FacebookInterstitialAdapter.getPlacementId(adapter));

        if (callback != null)
            callback.onFailed();
    }

    @Override
    public void onAdLoaded(com.facebook.ads.Ad ad) {
        FacebookInterstitialAdapter.CachedAd cached = (FacebookInterstitialAdapter.CachedAd) FacebookInterstitialAdapter.getCache().get(FacebookInterstitialAdapter.getPlacementId(adapter));
        // Setting loaded lets isReady return true and lets show display the ad directly.
        if (cached != null)
            cached.loaded = true;

        if (callback != null)
            callback.onLoaded();
    }

    @Override
    public void onAdClicked(com.facebook.ads.Ad ad) {
        Map<String,String> params = new HashMap<String, String>();
        params.put("type","FB");
        params.put("AdUnitId", FacebookInterstitialAdapter.getPlacementId(adapter));
        // projectId is set only by configureAd.
        if (FacebookInterstitialAdapter.getProjectId(adapter) != null) {
            params.put("projectId", FacebookInterstitialAdapter.getProjectId(adapter));
        }

        FlurryAnalytics.logEventWithParams("ad_onclick", params);
    }

    @Override
    public void onLoggingImpression(com.facebook.ads.Ad ad) {

    }
}
