/*
 * Load callback for the primary interstitial ad. On failure it swaps in a fallback interstitial
 * and loads it with releaseProduceCallback, so a second failure ends with no ad instead of another
 * retry.
 */
package app.produce;

import ad.facebook.AdController;
import ad.facebook.AdFactory;
import ad.facebook.NativeAdProvider;
import app.config.ConfigSourceAdapter;
import app.cloud.api.util.DeviceIdUtil;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.produce.ProduceActivity;

public class PrepareProduceCallback implements AdController.LoadCallback {
    public final ProduceActivity activity;

    public PrepareProduceCallback(ProduceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoaded() {
    }

    @Override
    public void onFailed() {
        if (activity.interstitialAd != null) {
            activity.interstitialAd.destroy();
        }
        activity.interstitialAd = (NativeAdProvider)AdFactory.createFallbackInterstitial(activity.backupInterstitialKind);
        String deviceId = DeviceIdUtil.getDeviceId(App.getAppContext());
        // The custom event id stays null until a movie is loaded; after that it is a digest of the
        // device id concatenated with the project name.
        String customEventId = null;
        if (activity.movie != null) {
            customEventId = DeviceIdUtil.digest(new String[]{deviceId + activity.movie.getProjectName()});
        }
        activity.interstitialAd.configureAd(activity,
                activity.backupInterstitialUnitId, false,
                customEventId,
                new ConfigSourceAdapter());
        activity.interstitialAd.loadAd(activity.releaseProduceCallback);
    }
}
