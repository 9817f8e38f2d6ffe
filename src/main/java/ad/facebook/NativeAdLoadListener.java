/*
 * Handles the outcome of a loadNewAd request for its owning FacebookNativeAd. A success records
 * the result, moves the in-flight request into the shared cache as ready and notifies the
 * callback. An error discards the request, then either retries with one fewer attempt or, once
 * retries run out, counts a failure and reports it.
 */
package ad.facebook;

import android.util.Log;

import app.iap.FlurryAnalytics;
import app.stats.log.AdStats;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;

import java.util.HashMap;
import java.util.Map;

public class NativeAdLoadListener implements AdListener {
    public final FacebookNativeAd owner;
    public final int retriesLeft;
    public final AdController.LoadCallback callback;

    public NativeAdLoadListener(FacebookNativeAd owner, int retriesLeft, AdController.LoadCallback callback) {
        this.owner = owner;
        this.retriesLeft = retriesLeft;
        this.callback = callback;
    }

    @Override
    public void onAdClicked(Ad ad) {
        // A click here only logs the analytics event; the AD_CLICK stat is posted by
        // AdClickListener.
        Map<String, String> map = new HashMap<>();
        map.put("type", "FB");
        map.put("AdUnitId", FacebookNativeAd.getAdUnitId(owner));
        FlurryAnalytics.logEventWithParams("ad_onclick", map);
    }

    @Override
    public void onAdLoaded(Ad ad) {
        Log.d(FacebookNativeAd.getTag(), "FB native loadNewAd onAdLoaded");
        FacebookNativeAd.recordLoadResultFor(owner, true);
        FacebookNativeAd.resetFailCount(owner);
        FacebookNativeAd.CachedAd preloadAd = (FacebookNativeAd.CachedAd)FacebookNativeAd.getCachedAds().get(FacebookNativeAd.getAdUnitId(owner));
        // The ad being replaced in the shared cache becomes loadedAd, so destroyDeprecatedContent
        // can release it later.
        if (preloadAd != null && preloadAd.ad != null)
            FacebookNativeAd.setLoadedAd(owner, preloadAd.ad);
        FacebookNativeAd.getCachedAds().remove(FacebookNativeAd.getAdUnitId(owner));

        // Only a request still held in cachedNativeAd is moved into the cache. If it was cleared
        // in the meantime, the callback is not called, but the fill is still reported.
        if (FacebookNativeAd.getCachedNativeAd(owner) != null) {
            FacebookNativeAd.preRenderCachedAd(owner, FacebookNativeAd.getCachedNativeAd(owner));
            FacebookNativeAd.getCachedNativeAd(owner).ready = true;
            FacebookNativeAd.setPreloadedAd(owner, FacebookNativeAd.getCachedNativeAd(owner).ad);
            FacebookNativeAd.getCachedAds().put(FacebookNativeAd.getAdUnitId(owner), FacebookNativeAd.getCachedNativeAd(owner));
            FacebookNativeAd.setCachedNativeAd(owner, null);
            if (callback != null) {
                callback.onLoaded();
            }
        }
        FacebookNativeAd.reportEventFor(owner, AdStats.StatsEvent.EventType.AD_FILL);
    }

    @Override
    public void onError(Ad ad, AdError error) {
        Log.e(FacebookNativeAd.getTag(), "loadNewAdListener error: " + error.getErrorMessage());
        FacebookNativeAd.recordLoadResultFor(owner, false);
        owner.advanceAdUnit(FacebookNativeAd.getAdUnitId(owner));
        if (FacebookNativeAd.getCachedNativeAd(owner) != null
                && (FacebookNativeAd.getCachedNativeAd(owner).ad != null)) {
            FacebookNativeAd.getCachedNativeAd(owner).ad.setAdListener(null);
            FacebookNativeAd.getCachedNativeAd(owner).ad.destroy();
        }
        // cachedNativeAd must be cleared before the retry. Otherwise loadNewAd would see a request
        // in flight and only re-point the listener of the destroyed ad.
        FacebookNativeAd.setCachedNativeAd(owner, null);

        // retriesLeft counts extra attempts, so starting at 2 allows up to three requests in total
        // before onFailed.
        if (this.retriesLeft > 0) {
            owner.loadNewAd(callback, retriesLeft - 1);
        } else {
            FacebookNativeAd.recordLoadFailure(owner);
            if (callback != null) {
                callback.onFailed();
            }
        }
        // AD_ERROR is posted for every failed attempt, including the ones that are retried.
        FacebookNativeAd.reportEventFor(owner, AdStats.StatsEvent.EventType.AD_ERROR);
    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }
}
