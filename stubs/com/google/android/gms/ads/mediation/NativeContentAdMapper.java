// Stand-in for Google Mobile Ads' NativeContentAdMapper: a mediated content ad's assets.
package com.google.android.gms.ads.mediation;

import com.google.android.gms.ads.formats.NativeAd;

public class NativeContentAdMapper extends NativeAdMapper {
    private NativeAd.Image logo;

    public void setLogo(NativeAd.Image logo) {
        this.logo = logo;
    }
}
