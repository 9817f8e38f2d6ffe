// Stand-in for Google Mobile Ads' CustomEventNativeListener: a native custom event hands its mapped ad back here.
package com.google.android.gms.ads.mediation.customevent;

import com.google.android.gms.ads.mediation.NativeAdMapper;

public interface CustomEventNativeListener extends CustomEventListener {
    void onAdLoaded(NativeAdMapper mapper);

    void onAdImpression();
}
