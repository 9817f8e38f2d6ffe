/*
 * Handles the outcome of a native ad preload that has a retry budget. On success it records the
 * result, resets the adapter's fail count, marks the cached entry ready and pre-renders it, then
 * notifies the caller and reports a fill event. On error it records the result, advances the ad
 * unit, destroys the preloaded ad, drops the cache entry, and then either retries or gives up. An
 * error event is reported in both cases.
 */
package ad.facebook;

import android.util.Log;

import app.iap.FlurryAnalytics;
import app.stats.log.AdStats.StatsEvent.EventType;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;

import java.util.HashMap;
import java.util.Map;

public class NativePreloadListener implements AdListener {
    public final FacebookNativeAd adapter;
    /**
     * Further preload attempts allowed after an error; zero means the next error is final.
     */
    public final int retriesLeft;
    public final AdController.LoadCallback listener;

    public NativePreloadListener(FacebookNativeAd adapter, int retriesLeft, AdController.LoadCallback listener) {
        this.adapter = adapter;
        this.retriesLeft = retriesLeft;
        this.listener = listener;
    }

    @Override
    public void onAdLoaded(com.facebook.ads.Ad ad) {
        Log.d(FacebookNativeAd.getTag(), "FB native preloadAd onAdLoaded");
        FacebookNativeAd.recordLoadResultFor(adapter, true);
        FacebookNativeAd.resetFailCount(adapter);
        FacebookNativeAd.CachedAd cached = (FacebookNativeAd.CachedAd) FacebookNativeAd.getCachedAds().get(FacebookNativeAd.getAdUnitId(adapter));
        if (cached != null) {
            cached.ready = true;
            // Pre-rendering happens only when an entry is cached for the ad unit, but the caller
            // is told of the load either way.
            FacebookNativeAd.preRenderCachedAd(adapter, cached);
        }

        if (listener != null) {
            listener.onLoaded();
        }
        FacebookNativeAd.reportEventFor(adapter, EventType.AD_FILL);
    }

    @Override
    public void onError(com.facebook.ads.Ad ad, AdError adError) {
        Log.e(FacebookNativeAd.getTag(), "preloadAdListener error: " + adError.getErrorMessage());
        FacebookNativeAd.recordLoadResultFor(adapter, false);
        adapter.advanceAdUnit(FacebookNativeAd.getAdUnitId(adapter));

        if (FacebookNativeAd.getPreloadedAd(adapter) != null) {
            FacebookNativeAd.getPreloadedAd(adapter).setAdListener(null);
            FacebookNativeAd.getPreloadedAd(adapter).destroy();
        }
        if (FacebookNativeAd.getCachedAds().containsKey(FacebookNativeAd.getAdUnitId(adapter))) {
            FacebookNativeAd.getCachedAds().remove(FacebookNativeAd.getAdUnitId(adapter));
        }
        // Example: with retriesLeft 2 an error calls preloadAd with 1, passing on the same
        // callback; the caller gets onFailed only from a listener whose retriesLeft is 0.
        if (retriesLeft > 0) {
            adapter.preloadAd(listener, retriesLeft - 1);
        } else {
            FacebookNativeAd.recordLoadFailure(adapter);
            if (listener != null) {
                listener.onFailed();
            }
        }
        FacebookNativeAd.reportEventFor(adapter, EventType.AD_ERROR);
    }

    @Override
    public void onAdClicked(com.facebook.ads.Ad ad) {
        Map<String,String> params = new HashMap<String, String>();
        params.put("type","FB");
        params.put("AdUnitId", FacebookNativeAd.getAdUnitId(adapter));
        FlurryAnalytics.logEventWithParams("ad_onclick", params);
    }

    @Override
    public void onLoggingImpression(com.facebook.ads.Ad ad) {

    }
}
