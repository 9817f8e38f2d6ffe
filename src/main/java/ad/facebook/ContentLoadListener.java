package ad.facebook;

import android.util.Log;

import app.stats.log.AdStats.StatsEvent;

import com.google.android.gms.ads.formats.NativeContentAd;

public class ContentLoadListener implements NativeContentAd.OnContentAdLoadedListener {
    public final AdMobAd owner;

    public ContentLoadListener(AdMobAd adMobNativeAd) {
        owner = adMobNativeAd;
    }

    /**
     * Unlike the preload path, the ad goes to onPendingAdLoadedFor. The failure count is reset and a
     * fill and success are recorded.
     */
    public void onContentAdLoaded(NativeContentAd ad) {
        Log.d(AdMobAd.getTag(), "AdMob native loadNewAd onContentAdLoaded");
        AdMobAd.resetContinueFailCountOf(owner);
        AdMobAd.onPendingAdLoadedFor(owner, ad);
        AdMobAd.reportEventFor(owner, StatsEvent.EventType.AD_FILL);
        AdMobAd.recordLoadResultFor(owner, true);
    }
}
