/*
 * Handles the show lifecycle of the produce screen's interstitial ad. When no ad is available, it
 * offers an upgrade or subscription instead and replaces the activity's interstitial with a newly
 * created one that starts loading. adShown is set only in onOpened, and onClosed uses it to choose
 * between running the wrapped action and offering the upgrade dialog. onOpened also logs analytics
 * for AdMob and Facebook interstitials.
 */
package app.produce;

import app.diagnostics.AsyncCallback;
import app.iap.Analytics;
import app.iap.FlurryAnalytics;
import app.config.ConfigSourceAdapter;
import app.ui.dialog.ContentTypeFragment;

import ad.facebook.AdController;
import ad.facebook.AdFactory;
import ad.facebook.AdMobInterstitial;
import ad.facebook.NativeAdProvider;
import ad.facebook.FacebookInterstitialAdapter;
import app.cloud.api.util.DeviceIdUtil;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.produce.ProduceActivity;

import java.util.HashMap;
import java.util.Map;

public class ProduceAdCallback implements AdController.ShowCallback {
    public final ProduceActivity activity;
    public final AsyncCallback action;
    public final String projectId;
    /**
     * Starts false and stays false if the ad closes without ever opening.
     */
    public boolean adShown;

    public ProduceAdCallback(ProduceActivity activity, AsyncCallback action, String projectId) {
        this.activity = activity;
        this.action = action;
        this.projectId = projectId;
        adShown = false;
    }

    @Override
    public void onUnavailable() {
        // The upgrade dialog is shown first. The old interstitial is then destroyed before the
        // field is replaced, so the previous instance is not left undestroyed.
        activity.showUpgradeOrSubscriptionDialog(ContentTypeFragment.ContentType.AD, activity.wrapAdCallback(action), projectId, null);
        if (activity.interstitialAd != null) {
            activity.interstitialAd.destroy();
        }
        activity.interstitialAd = (NativeAdProvider) AdFactory.createInterstitial(activity.interstitialKind);

        // The ad's project id is generated from the device id joined to the project name. With no
        // movie it stays null, and configureAd receives null.
        String projectIdForAd = null;
        String deviceId = DeviceIdUtil.getDeviceId(App.getAppContext());
        if (activity.movie != null) {
            projectIdForAd = DeviceIdUtil.generateId(new String[]{deviceId + activity.movie.getProjectName()});
        }

        activity.interstitialAd.configureAd(activity, activity.interstitialUnitId, false, projectIdForAd, new ConfigSourceAdapter());
        // The results of loading are reported to the activity's prepareProduceCallback.
        activity.interstitialAd.loadAd(activity.prepareProduceCallback);
    }

    @Override
    public void onClosed() {
        // Only an ad that actually opened lets the action run when it closes; otherwise the
        // upgrade dialog is offered, as in onUnavailable.
        if (adShown) {
            if (action != null) {
                action.notifyErrorWithNull();
            }
        } else {
            activity.showUpgradeOrSubscriptionDialog(ContentTypeFragment.ContentType.AD, activity.wrapAdCallback(action), projectId, null);
        }
    }

    @Override
    public void onOpened() {
        adShown = true;
        // Other interstitial types only set adShown. For the two known types, the event carries
        // AdType and page, plus projectId only when a movie is loaded.
        if (activity.interstitialAd instanceof AdMobInterstitial) {
            Analytics.reportError("showInterstitialAd","AdMob","produce");
            Map<String,String> adMap = new HashMap<>();
            adMap.put("AdType", "AdMob");
            adMap.put("page", "produce");
            String projectIdForMaad = null;
            String deviceId = DeviceIdUtil.getDeviceId(App.getAppContext());
            if (activity.movie != null)
                projectIdForMaad = DeviceIdUtil.generateId(new String[]{deviceId + activity.movie.getProjectName()});
            if (projectIdForMaad != null)
                adMap.put("projectId", projectIdForMaad + "");
            FlurryAnalytics.logEventWithParams("showInterstitialAd", adMap);
        } else if (activity.interstitialAd instanceof FacebookInterstitialAdapter) {
            Analytics.reportError("showInterstitialAd","FBAD","produce");
            Map<String,String> adMap = new HashMap<>();
            adMap.put("AdType", "FBAD");
            adMap.put("page", "produce");
            String projectIdForMaad = null;
            String deviceId = DeviceIdUtil.getDeviceId(App.getAppContext());
            if (activity.movie != null)
                projectIdForMaad = DeviceIdUtil.generateId(new String[]{deviceId + activity.movie.getProjectName()});
            if (projectIdForMaad != null)
                adMap.put("projectId", projectIdForMaad + "");
            FlurryAnalytics.logEventWithParams("showInterstitialAd", adMap);
        }
    }
}
