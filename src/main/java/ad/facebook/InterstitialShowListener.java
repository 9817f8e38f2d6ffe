/*
 * Attached by AdMobInterstitial.show, it drives one display: it shows the ad on fill if it was
 * still loading, marks the cache entry shown on open, and on close reports onClosed on the main
 * thread, drops the cache entry and starts loading the next ad.
 */
package ad.facebook;

import android.util.Log;

import ad.facebook.AdMobInterstitial.CacheEntry;

import com.google.android.gms.ads.AdListener;

public class InterstitialShowListener extends AdListener {
    public final AdMobInterstitial owner;
    public final CacheEntry entry;

    public InterstitialShowListener(AdMobInterstitial adMobInterstitial, CacheEntry entry) {
        owner = adMobInterstitial;
        this.entry = entry;
    }

    /**
     * The used ad leaves the cache and loadAd(null) starts a fresh request, so a later show can
     * find a new ad.
     */
    public void onAdClosed() {
        AdMobInterstitial.getHandler(owner).post(new InterstitialDismissRunnable(this));
        CacheEntry cachedEntry = (CacheEntry) AdMobInterstitial.getCache().get(AdMobInterstitial.getAdUnitId(owner));
        if (cachedEntry != null) {
            cachedEntry.interstitial.setAdListener(null);
            AdMobInterstitial.getCache().remove(AdMobInterstitial.getAdUnitId(owner));
        }
        owner.loadAd(null);
    }

    public void onAdFailedToLoad(int errorCode) {
        Log.w(InterstitialShowListener.class.getSimpleName(), "onAdFailedToLoad: " + errorCode);
        if (AdMobInterstitial.getShowCallback(owner) != null) {
            AdMobInterstitial.getShowCallback(owner).onUnavailable();
        }
    }

    public void onAdLeftApplication() {
        AdMobInterstitial.onAdClicked(owner);
    }

    /**
     * Covers the case where show found the entry still loading: the ad appears as soon as it
     * fills.
     */
    public void onAdLoaded() {
        entry.interstitial.show();
    }

    public void onAdOpened() {
        CacheEntry cachedEntry = (CacheEntry) AdMobInterstitial.getCache().get(AdMobInterstitial.getAdUnitId(owner));
        if (cachedEntry != null) {
            cachedEntry.shown = true;
        }
        if (AdMobInterstitial.getShowCallback(owner) != null) {
            AdMobInterstitial.getShowCallback(owner).onOpened();
        }
    }
}
