package app.produce;

import ad.facebook.AdController;
import ad.facebook.AdFactory;
import ad.facebook.NativeAdProvider;
import app.config.ConfigSourceAdapter;
import app.cloud.api.util.DeviceIdUtil;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.produce.ProduceActivity;

/**
 * On ad load failure, the current ad provider is replaced with a fallback interstitial, which is
 * then configured and loaded.
 */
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
        // The old provider is destroyed before its reference is overwritten.
        if (ProduceActivity.getAdProvider(activity) != null) {
            ProduceActivity.getAdProvider(activity).destroy();
        }
        ProduceActivity.setAdProvider(activity, (NativeAdProvider)AdFactory.createFallbackInterstitial(ProduceActivity.getAdUnit(activity)));
        String deviceId = DeviceIdUtil.getDeviceId(App.getAppContext());
        // Stays null when no project is set; otherwise it is the digest of the device id joined
        // with the project name.
        String customEventId = null;
        if (ProduceActivity.getProject(activity) != null) {
            customEventId = DeviceIdUtil.digest(new String[]{deviceId + ProduceActivity.getProject(activity).getProjectName()});
        }
        ProduceActivity.getAdProvider(activity).configureAd(activity,
                ProduceActivity.getAdContainer(activity), false,
                customEventId,
                new ConfigSourceAdapter());
        ProduceActivity.getAdProvider(activity).loadAd(ProduceActivity.getAdListener(activity));
    }
}
