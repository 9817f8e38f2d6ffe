/*
 * Handles failures and clicks for ads requested through loadNewAd. It is installed by
 * setAdListenersWithCallback together with retriesLeft, the number of further attempts allowed. A
 * failure records the result, advances the ad unit and tears down the pending request. It then
 * either requests again with one fewer retry or gives up and notifies the waiting callback. Opened
 * and left-application events become click checks.
 */
package ad.facebook;

import android.util.Log;

import app.stats.log.AdStats.StatsEvent.EventType;

import com.google.android.gms.ads.AdListener;

public class AdLoadListener extends AdListener {
    public final int retriesLeft;
    public final AdMobAd ad;

    public AdLoadListener(AdMobAd ad, int retriesLeft) {
        this.ad = ad;
        this.retriesLeft = retriesLeft;
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        Log.e(AdMobAd.getTag(), "AdMob native loadNewAd Listener error: " + errorCode);
        AdMobAd.recordLoadResultFor(ad, false);
        this.ad.advanceAdUnit(AdMobAd.getAdUnitId(this.ad));
        // The pending entry must be cleared before retrying, because loadNewAd only starts a new
        // request when pendingEntry is null. The callback is saved first so that it survives the
        // teardown.
        if (AdMobAd.getPendingEntry(this.ad) != null) {
            if (AdMobAd.getPendingEntry(this.ad).builder != null) {
                AdMobAd.getPendingEntry(this.ad).builder.withAdListener(null);
            }
            if (AdMobAd.getPendingEntry(this.ad).content != null) {
                AdMobAd.getPendingEntry(this.ad).content.setListener(null);
                AdMobAd.getPendingEntry(this.ad).content = null;
            }
            AdController.LoadCallback refCallback = AdMobAd.getPendingEntry(this.ad).callback;
            AdMobAd.getPendingEntry(this.ad).callback = null;
            AdMobAd.setPendingEntry(this.ad, null);
            // Starting with retriesLeft 2 allows two further requests, three in total. Only the
            // final failure counts toward the consecutive-failure rotation and reaches onFailed.
            if (this.retriesLeft > 0) {
                this.ad.loadNewAd(refCallback, this.retriesLeft - 1);
            } else {
                AdMobAd.increaseContinueFailCountOf(this.ad);
                if (refCallback != null) {
                    refCallback.onFailed();
                }
            }
        }
        // The error is reported for every failure, including retried ones and those with no
        // pending entry.
        AdMobAd.reportEventFor(this.ad, EventType.AD_ERROR);
    }

    @Override
    public void onAdOpened() {
        super.onAdOpened();
        AdMobAd.checkAndReportClickFor(this.ad, 2);
    }

    @Override
    public void onAdLeftApplication() {
        AdMobAd.checkAndReportClickFor(this.ad, 3);
    }

    /**
     * Intentionally empty: the loaded ad reaches the ad object through the format-specific
     * listeners registered on the builder.
     */
    @Override
    public void onAdLoaded() {
    }
}
