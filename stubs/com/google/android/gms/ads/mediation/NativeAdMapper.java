// Stand-in for Google Mobile Ads' NativeAdMapper: a mediated native ad's assets as an adapter hands them on.
package com.google.android.gms.ads.mediation;

import android.view.View;

import com.google.android.gms.ads.formats.NativeAd;

import java.util.List;

public class NativeAdMapper {
    private String headline;
    private String body;
    private String callToAction;
    private List<NativeAd.Image> images;

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setCallToAction(String callToAction) {
        this.callToAction = callToAction;
    }

    public void setImages(List<NativeAd.Image> images) {
        this.images = images;
    }

    /** Called when the ad's view is shown; nothing is tracked here. */
    public void trackView(View view) {
    }
}
