// Stand-in for Google Mobile Ads' CustomEventNative: a mediation custom event that serves native ads.
package com.google.android.gms.ads.mediation.customevent;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.mediation.NativeMediationAdRequest;

public interface CustomEventNative extends CustomEvent {
    void requestNativeAd(Context context, CustomEventNativeListener listener, String serverParameter,
            NativeMediationAdRequest mediationAdRequest, Bundle customEventExtras);
}
