/*
 * Handles failures and clicks for an AdMobAd preload started with retryRemains retries left. A
 * failure records the result, advances the ad unit, and clears the cache entry for the owner's
 * current unit. It then retries the preload with one fewer retry, or, when none remain, raises the
 * consecutive-failure count and tells the caller.
 */
package ad.facebook;

import android.util.Log;

import ad.facebook.AdController.LoadCallback;
import ad.facebook.AdMobAd.AdEntry;
import app.stats.log.AdStats.StatsEvent;

import com.google.android.gms.ads.AdListener;

public class NativePreloadErrorListener extends AdListener {
    public final AdMobAd owner;
    public final int retryCount;

    public NativePreloadErrorListener(AdMobAd adMobNativeAd, int retryRemains) {
        owner = adMobNativeAd;
        retryCount = retryRemains;
    }

    public void onAdFailedToLoad(int errorCode) {
        Log.e(AdMobAd.getTag(), "AdMob native preloadAdListener error: " + errorCode);
        AdMobAd.recordLoadResultFor(owner, false);
        owner.advanceAdUnit(AdMobAd.getAdUnitId(owner));
        AdEntry entry = (AdEntry) AdMobAd.getAdCache().get(AdMobAd.getAdUnitId(owner));
        if (entry != null) {
            if (entry.builder != null) {
                entry.builder.withAdListener(null);
            }
            if (entry.content != null) {
                entry.content.setListener(null);
                entry.content = null;
            }
            AdMobAd.getAdCache().remove(AdMobAd.getAdUnitId(owner));
            // The callback is taken off the entry first, so only the retry or the final failure
            // branch receives it; e.g. retryRemains 2 retries with 1, then 0, and the third
            // failure calls onFailed.
            LoadCallback loadCallback = entry.callback;
            entry.callback = null;
            if (retryCount > 0) {
                owner.preloadAd(loadCallback, retryCount - 1);
            } else {
                AdMobAd.increaseContinueFailCountOf(owner);
                if (loadCallback != null) {
                    loadCallback.onFailed();
                }
            }
        }
        AdMobAd.reportEventFor(owner, StatsEvent.EventType.AD_ERROR);
    }

    public void onAdLeftApplication() {
        AdMobAd.checkAndReportClickFor(owner, 3);
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
        super.onAdOpened();
        AdMobAd.checkAndReportClickFor(owner, 2);
    }
}
