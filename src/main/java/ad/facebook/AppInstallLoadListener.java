package ad.facebook;

import android.util.Log;

import app.stats.log.AdStats.StatsEvent;

import com.google.android.gms.ads.formats.NativeAppInstallAd;

public class AppInstallLoadListener implements NativeAppInstallAd.OnAppInstallAdLoadedListener {
    public final AdMobAd owner;

    public AppInstallLoadListener(AdMobAd adMobNativeAd) {
        owner = adMobNativeAd;
    }

    /**
     * Unlike the preload path, the ad goes to onPendingAdLoadedFor. The failure count is reset and a
     * fill and success are recorded.
     */
    public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
        Log.d(AdMobAd.getTag(), "AdMob native loadNewAd onAppInstallAdLoaded");
        AdMobAd.resetContinueFailCountOf(owner);
        AdMobAd.onPendingAdLoadedFor(owner, ad);
        AdMobAd.reportEventFor(owner, StatsEvent.EventType.AD_FILL);
        AdMobAd.recordLoadResultFor(owner, true);
    }
}
