/*
 * Listens to an AdMobInterstitial while it loads: success marks the shared cache entry for the
 * owner's unit as loaded and calls the LoadCallback, failure logs and calls onFailed, and leaving
 * the app is logged as a click.
 */
package ad.facebook;

import android.util.Log;

import ad.facebook.AdController.LoadCallback;
import ad.facebook.AdMobInterstitial.CacheEntry;

import com.google.android.gms.ads.AdListener;

public class InterstitialLoadListener extends AdListener {
    public final LoadCallback callback;
    public final AdMobInterstitial owner;

    public InterstitialLoadListener(AdMobInterstitial adMobInterstitial, LoadCallback callback) {
        owner = adMobInterstitial;
        this.callback = callback;
    }

    public void onAdClosed() {
    }

    /**
     * The cache entry stays in place unloaded; loadAd and show discard it once it is older than
     * loadTimeout.
     */
    public void onAdFailedToLoad(int errorCode) {
        Log.w(InterstitialLoadListener.class.getSimpleName(), "onAdFailedToLoad: " + errorCode);
        if (callback != null) {
            callback.onFailed();
        }
    }

    public void onAdLeftApplication() {
        AdMobInterstitial.onAdClicked(owner);
    }

    public void onAdLoaded() {
        CacheEntry entry = (CacheEntry) AdMobInterstitial.getCache().get(AdMobInterstitial.getAdUnitId(owner));
        if (entry != null) {
            entry.loaded = true;
        }
        if (callback != null) {
            callback.onLoaded();
        }
    }

    public void onAdOpened() {
    }
}
