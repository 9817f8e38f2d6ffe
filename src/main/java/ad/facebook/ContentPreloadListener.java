package ad.facebook;

import android.util.Log;

import app.stats.log.AdStats.StatsEvent;

import com.google.android.gms.ads.formats.NativeContentAd;

public class ContentPreloadListener implements NativeContentAd.OnContentAdLoadedListener {
    public final AdMobAd owner;

    public ContentPreloadListener(AdMobAd adMobNativeAd) {
        owner = adMobNativeAd;
    }

    /**
     * A successful preload resets the consecutive-failure count and hands the ad to
     * onPreloadAdLoadedFor. It then records the fill and a successful load.
     */
    public void onContentAdLoaded(NativeContentAd ad) {
        Log.d(AdMobAd.getTag(), "AdMob native preloadAd onContentAdLoaded");
        AdMobAd.resetContinueFailCountOf(owner);
        AdMobAd.onPreloadAdLoadedFor(owner, ad);
        AdMobAd.reportEventFor(owner, StatsEvent.EventType.AD_FILL);
        AdMobAd.recordLoadResultFor(owner, true);
    }
}
