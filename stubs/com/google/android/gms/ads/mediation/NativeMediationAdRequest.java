// Stand-in for Google Mobile Ads' NativeMediationAdRequest: a mediation request for a native ad.
package com.google.android.gms.ads.mediation;

import com.google.android.gms.ads.formats.NativeAdOptions;

public interface NativeMediationAdRequest extends MediationAdRequest {
    NativeAdOptions getNativeAdOptions();
}
