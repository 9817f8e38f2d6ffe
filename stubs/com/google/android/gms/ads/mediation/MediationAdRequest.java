// Stand-in for Google Mobile Ads' MediationAdRequest: what the SDK tells a mediation adapter about a request.
package com.google.android.gms.ads.mediation;

public interface MediationAdRequest {
}
