// Stand-in for Google Mobile Ads' NativeAppInstallAdMapper: a mediated app-install ad's assets.
package com.google.android.gms.ads.mediation;

import com.google.android.gms.ads.formats.NativeAd;

public class NativeAppInstallAdMapper extends NativeAdMapper {
    private NativeAd.Image icon;

    public void setIcon(NativeAd.Image icon) {
        this.icon = icon;
    }
}
