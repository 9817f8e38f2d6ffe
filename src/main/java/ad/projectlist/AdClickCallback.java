/*
 * Logs a click on a project-list native ad and, when allowed, asks the panel for the next ad.
 * NativeAdUpdateCallback installs one instance on each ad it shows. The instance keeps that
 * callback as its owner so it can read the owner's placement label, reload flag and panel at click
 * time.
 */
package ad.projectlist;

import android.os.Bundle;

import ad.facebook.NativeAdHolder;
import app.iap.Analytics;

import com.torletro.powerdirector.App;
import com.google.firebase.analytics.FirebaseAnalytics;

public class AdClickCallback implements NativeAdHolder.Listener {
    /**
     * The callback that displayed this ad; its placement, reloadOnClick flag and panel are read on
     * every click.
     */
    public final NativeAdUpdateCallback owner;
    /**
     * Position at which the ad container was inserted into the list, logged as a label such as
     * "index_1".
     */
    public final int index;

    public AdClickCallback(NativeAdUpdateCallback nativeAdUpdateCallback, int adIndex) {
        owner = nativeAdUpdateCallback;
        index = adIndex;
    }

    @Override
    public void onTypeChanged(NativeAdHolder.AdType adType) {

        // Placement is always set, but AdSource is added only for the FB and AdMob types; any
        // other type reaches Firebase with Placement alone and skips the Analytics event.
        Bundle bundle = new Bundle();
        bundle.putString("Placement", "ProjectList");

        if (adType == NativeAdHolder.AdType.FBNative) {
            bundle.putString("AdSource", "FB");
            // The refresh label comes from the panel's show counter, so a third refresh is logged
            // as "refresh_3".
            Analytics.logEvent("NativeAd", "onclickAd ", owner.placement, "index_" + String.valueOf(index), "refresh_" + ProjectListPanel.getAdShowCount(owner.panel));
        } else if (adType == NativeAdHolder.AdType.AdMobAppInstallNative || adType == NativeAdHolder.AdType.AdMobContentNative) {
            //AdMob
            bundle.putString("AdSource", "AdMob");
            Analytics.logEvent("AdMob_NativeAd", "onclickAd ", owner.placement, "index_" + String.valueOf(index), "refresh_" + ProjectListPanel.getAdShowCount(owner.panel));
        }

        // The Firebase event is sent for every ad type, outside the type branches.
        FirebaseAnalytics.getInstance(ProjectListPanel.getPanelActivity(owner.panel)).logEvent("on_ad_click", bundle);

        // Reloading needs both a live network and an owner built with reloadAfterClick true;
        // otherwise the clicked ad stays in place.
        if (App.isNetworkAvailable() && owner.reloadOnClick) {
            ProjectListPanel.triggerNextNativeAd(owner.panel);
        }
    }
}
