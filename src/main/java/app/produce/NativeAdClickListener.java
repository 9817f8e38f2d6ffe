/*
 * Sends an analytics event when the native ad's type changes. Facebook and AdMob native types use
 * different categories, and the event carries the ad's index, for example "index_2" for index 2.
 */
package app.produce;

import ad.facebook.NativeAdHolder;

import app.iap.Analytics;

public class NativeAdClickListener implements NativeAdHolder.Listener {
    public final NativeAdPanel holder;
    public final int index;

    public NativeAdClickListener(NativeAdPanel holder, int index) {
        this.holder = holder;
        this.index = index;
    }

    @Override
    public void onTypeChanged(NativeAdHolder.AdType type) {
        // Any other ad type sends no event.
        if (type == NativeAdHolder.AdType.FBNative) {
            Analytics.reportError("Produce_NativeAd","onclickAd","index_" + String.valueOf(index));
        } else if (type == NativeAdHolder.AdType.AdMobAppInstallNative || type == NativeAdHolder.AdType.AdMobContentNative) {
            Analytics.reportError("Produce_AdMob_NativeAd","onclickAd","index_" + String.valueOf(index));
        }
    }
}
