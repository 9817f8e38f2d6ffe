/*
 * Listener attached to a shown native ad holder. When the holder reports a type change, it logs an
 * onclickAd event under a category chosen by ad type, tagged with the dialog's current show count.
 * It then asks the dialog for the next ad, but only while the network is available.
 */
package app.ui.dialog;

import ad.facebook.NativeAdHolder;
import app.iap.Analytics;
import com.torletro.powerdirector.App;

public class NativeAdClickListener implements NativeAdHolder.Listener {

    public final NativeAdLoadListener owner;

    public NativeAdClickListener(NativeAdLoadListener owner) {
        this.owner = owner;
    }

    @Override
    public void onTypeChanged(NativeAdHolder.AdType type) {
        if (type ==  NativeAdHolder.AdType.FBNative) {
            Analytics.reportError(
                    "Produce_Dialog_NativeAd",
                    "onclickAd ",
                    "refresh_" + AdProgressDialog.getAdShowCount(owner.owner));
        } else if (type == NativeAdHolder.AdType.AdMobAppInstallNative ||
                type == NativeAdHolder.AdType.AdMobContentNative) {
            Analytics.reportError(
                    "Produce_Dialog_AdMob_NativeAd",
                    "onclickAd ",
                    "refresh_" + AdProgressDialog.getAdShowCount(owner.owner));
        }

        // When offline, the current ad simply stays in place.
        if (App.isNetworkAvailable()) {
            AdProgressDialog.callShowNextAd(owner.owner);
        }
    }
}
