/*
 * Serves mediation banner requests by creating a PublisherAdView for the requested size and ad
 * unit, loading an empty PublisherAdRequest into it, and attaching an AdxBannerListener built from
 * this adapter and the mediation listener. Pause, resume and destroy are forwarded to the view
 * only when one exists, and destroy also clears the field, so later lifecycle calls do nothing
 * until the next request.
 */
package com.torletro.advertisement.customadapter;

import android.content.Context;
import android.os.Bundle;

import ad.adx.AdxBannerListener;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;

public class AdxBannerAdapter implements CustomEventBanner {

    /**
     * Null before the first request and after onDestroy; every lifecycle method checks for that.
     */
    public PublisherAdView adView;
    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public void onResume() {
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void requestBannerAd(Context context, CustomEventBannerListener customEventBannerListener, String adUnitId, AdSize adSize, MediationAdRequest mediationAdRequest, Bundle bundle) {
        // Each request builds a new view and overwrites the field.
        adView = new PublisherAdView(context);
        adView.setAdSizes(adSize);
        adView.setAdUnitId(adUnitId);

        PublisherAdRequest publisherAdRequest = new PublisherAdRequest.Builder().build();
        adView.loadAd(publisherAdRequest);
        adView.setAdListener(new AdxBannerListener(this, customEventBannerListener));
    }
    /**
     * Returns null before any request or after onDestroy.
     */
    public static PublisherAdView getAdView(AdxBannerAdapter adxBannerAdapter) {
        return adxBannerAdapter.adView;
    }
}
