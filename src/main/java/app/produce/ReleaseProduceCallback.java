package app.produce;

import ad.facebook.AdController;
import ad.facebook.NativeAdProvider;

import com.torletro.powerdirector.produce.ProduceActivity;

public class ReleaseProduceCallback implements AdController.LoadCallback {
    public final ProduceActivity activity;

    public ReleaseProduceCallback(ProduceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoaded() {
    }

    @Override
    public void onFailed() {
        // Destroys and clears the provider so later null checks skip it. Does nothing when none is
        // set.
        if (activity.interstitialAd != null) {
            activity.interstitialAd.destroy();
            activity.interstitialAd = null;
        }
    }
}
