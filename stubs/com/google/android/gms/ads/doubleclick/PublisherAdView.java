// Stand-in for Google Mobile Ads' DoubleClick PublisherAdView: a banner view that fills nothing and
// reports no fill to its AdListener.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public final class PublisherAdView extends AdView {
    private AdSize[] adSizes;

    public PublisherAdView(Context context) {
        super(context);
    }

    public void setAdSizes(AdSize... adSizes) {
        this.adSizes = adSizes;
        if (adSizes.length > 0) {
            setAdSize(adSizes[0]);
        }
    }
}
