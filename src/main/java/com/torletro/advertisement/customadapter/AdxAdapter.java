/*
 * Acts as a mediation custom event that loads native ads through a Google Mobile Ads AdLoader and
 * hands them back to the mediation layer as mapped app-install or content ads. requestNativeAd
 * stores the mediation listener and then builds a loader whose three listener objects are each
 * constructed with this adapter. The two inner mappers copy the text and image assets from a
 * loaded ad. When their view is tracked, they report an impression through the stored listener,
 * which they read via getListener, and attach the loaded ad to a matching ad view. An impression
 * is only reported if requestNativeAd has already set the listener.
 */
package com.torletro.advertisement.customadapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import ad.adx.AdxListener;
import ad.adx.AppInstallAdListener;
import ad.adx.ContentAdListener;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.google.android.gms.ads.mediation.NativeAppInstallAdMapper;
import com.google.android.gms.ads.mediation.NativeContentAdMapper;
import com.google.android.gms.ads.mediation.NativeMediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventNative;
import com.google.android.gms.ads.mediation.customevent.CustomEventNativeListener;

public class AdxAdapter implements CustomEventNative {
    /**
     * Replaced on every requestNativeAd call and null before the first one, which is why both
     * mappers null-check it before reporting an impression.
     */
    public CustomEventNativeListener listener;
    // ADX native ad mappers below
    public class AppInstallAdMapper extends NativeAppInstallAdMapper {
        public NativeAd nativeAd;
        public AppInstallAdMapper(NativeAppInstallAd nativeAppInstallAd) {
            // toString is called on headline, body and call to action, so a missing one of these
            // assets throws here instead of producing an empty field.
            setHeadline(nativeAppInstallAd.getHeadline().toString());
            setBody(nativeAppInstallAd.getBody().toString());
            setCallToAction(nativeAppInstallAd.getCallToAction().toString());
            setImages(nativeAppInstallAd.getImages());
            setIcon(nativeAppInstallAd.getIcon());
            this.nativeAd = nativeAppInstallAd;
        }

        @Override
        public void trackView(View view) {
            super.trackView(view);
            if (AdxAdapter.getListener(AdxAdapter.this) != null) {
                AdxAdapter.getListener(AdxAdapter.this).onAdImpression();
            }

            // Only an app-install ad view can take the stored ad; any other view still gets the
            // impression report above but nothing is attached.
            if (view instanceof NativeAppInstallAdView) {
                ((NativeAppInstallAdView)view).setNativeAd(nativeAd);
            }
        }
    }

    public class ContentAdMapper extends NativeContentAdMapper {

        public NativeAd nativeAd;
        /**
         * Same asset copy as the install mapper, except a content ad contributes a logo where the
         * install ad contributes an icon.
         */
        public ContentAdMapper(NativeContentAd nativeContentAd) {
            setHeadline(nativeContentAd.getHeadline().toString());
            setBody(nativeContentAd.getBody().toString());
            setCallToAction(nativeContentAd.getCallToAction().toString());
            setImages(nativeContentAd.getImages());
            setLogo(nativeContentAd.getLogo());
            this.nativeAd = nativeContentAd;
        }
        @Override
        public void trackView(View view) {
            super.trackView(view);
            if (AdxAdapter.getListener(AdxAdapter.this) != null) {
                AdxAdapter.getListener(AdxAdapter.this).onAdImpression();
            }

            // A content ad is attached only to a content ad view; other view types only trigger
            // the impression report.
            if (view instanceof NativeContentAdView) {
                ((NativeContentAdView)view).setNativeAd(nativeAd);
            }
        }
    }
    @Override
    public void requestNativeAd(Context context, CustomEventNativeListener customEventNativeListener, String adUnitId, NativeMediationAdRequest nativeMediationAdRequest, Bundle bundle) {
        // Assigned before the try block so the catch below can still report a failure through it.
        listener = customEventNativeListener;
        try {
            // All three listeners are given this adapter.
            AdLoader adLoader = new AdLoader.Builder(context, adUnitId)
                    .withNativeAdOptions(nativeMediationAdRequest.getNativeAdOptions())
                    .forAppInstallAd(new AppInstallAdListener(this))
                    .forContentAd(new ContentAdListener(this))
                    .withAdListener(new AdxListener(this))
                    .build();
            adLoader.loadAd(new PublisherAdRequest.Builder().build());
        } catch (Throwable throwable) {
            // Any throwable from building or starting the loader, including a null mediation
            // request, becomes a single internal-error failure callback.
            listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
        }
    }

    /**
     * Static accessor that the inner mappers use to reach the outer instance's listener.
     */
    public static CustomEventNativeListener getListener(AdxAdapter adxAdapter) {
        return adxAdapter.listener;
    }
    /**
     * No work is done on destroy, pause or resume; the loader is a local and is not kept.
     */
    @Override
    public void onDestroy() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }
}
