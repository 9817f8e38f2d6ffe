/*
 * Handles a native ad click report in the video list. It logs an on_ad_click analytics event
 * tagged with placement VideoList and the ad source, and sends a matching source-specific report
 * through the lister activity. It may also start preloading the next ad.
 */
package app.project.ui;

import android.os.Bundle;

import ad.facebook.NativeAdHolder;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.project.VideoListerActivity;
import com.google.firebase.analytics.FirebaseAnalytics;

public class AdClickTracker implements NativeAdHolder.Listener
{
    public final NativeAdLoadListener host;

    public AdClickTracker(NativeAdLoadListener host)
    {
        this.host = host;
    }

    @Override
    public void onTypeChanged(NativeAdHolder.AdType newType)
    {
        Bundle bundle = new Bundle();
        bundle.putString("Placement", "VideoList");

        // Only the Facebook type and the two AdMob types set AdSource. Any other type still logs
        // on_ad_click, with only Placement set.
        if (newType == NativeAdHolder.AdType.FBNative) {
            bundle.putString("AdSource", "FB");
            VideoListerActivity.reportEventOf(host.activity, "FB Ad clicked", null);
        } else if (newType == NativeAdHolder.AdType.AdMobAppInstallNative || newType == NativeAdHolder.AdType.AdMobContentNative) {
            bundle.putString("AdSource", "AdMob");
            VideoListerActivity.reportEventOf(host.activity, "AdMob Ad clicked", null);
        }

        FirebaseAnalytics.getInstance(host.activity).logEvent("on_ad_click", bundle);

        // The next ad is preloaded only when the network is available and the host's
        // isFirstAttempt flag is set.
        if (App.isNetworkAvailable() && host.isFirstAttempt) {
            VideoListerActivity.runPreloadNextAd(host.activity);
        }
    }
}
