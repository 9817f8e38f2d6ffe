// Stand-in for Facebook Audience Network's AdChoicesView: the ad-choices badge of a native ad; empty here.
package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

public class AdChoicesView extends LinearLayout {
    private final NativeAd nativeAd;

    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
        this.nativeAd = nativeAd;
    }
}
