/*
 * Attached to a shown native ad by NativeAdLoadListener2, together with the grid position the ad
 * was inserted at. When the holder reports a type change, it logs a click event named for the ad
 * type with that index. Then, if the network is available, it asks the help screen to show the
 * next native ad.
 */
package app.project.ui;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.project.HelpsActivity;
import ad.facebook.NativeAdHolder;
import app.iap.Analytics;

public class NativeAdClickListener implements NativeAdHolder.Listener {

    public final NativeAdLoadListener2 parent;
    public final int index;

    public NativeAdClickListener(NativeAdLoadListener2 parent, int index) {
        this.parent = parent;
        this.index = index;
    }

    @Override
    public void onTypeChanged(NativeAdHolder.AdType newType) {
        // Types other than FBNative and the two AdMob types log nothing but still reach the reload
        // step.
        if (newType == NativeAdHolder.AdType.FBNative) {
            Analytics.reportError("Help_NativeAd", "onclickAd", "index_" + String.valueOf(index));
        } else if (newType == NativeAdHolder.AdType.AdMobAppInstallNative ||
                newType == NativeAdHolder.AdType.AdMobContentNative) {
            Analytics.reportError("Help_AdMob_NativeAd", "onclickAd", "index_" + String.valueOf(index));
        }

        // Without a network the next ad is not requested, so the current ad stays in place.
        if (App.isNetworkAvailable()) {
            HelpsActivity.showNextNativeAdFromHost(parent.helpsActivity);
        }
    }
}
