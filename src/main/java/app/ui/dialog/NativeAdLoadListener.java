/*
 * Handles the result of a native ad query for the progress dialog. On success it puts the ad into
 * the container, fading it in unless it came from cache with animation off. It then logs an
 * onShowedAd event, attaches a NativeAdClickListener and starts the dialog's ad timer. On error it
 * drops the failed ad from the head of the shared queue and queries the next one. Once the queue
 * is empty it cancels the ad timer. If nothing is on screen at that point, it hides the container
 * and shows cross-promotion content.
 */
package app.ui.dialog;

import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.widget.NativeAdLayout;

import ad.facebook.ManagedAd;
import ad.facebook.NativeAdHolder;
import app.iap.Analytics;

import java.util.Queue;

public class NativeAdLoadListener implements NativeAdLayout.QueryCallback {
    public final AdProgressDialog owner;
    public final NativeAdLayout adLayout;
    public final RelativeLayout adContainer;
    public final boolean animate;
    public final ManagedAd adType;
    public final Queue adQueue;

    public NativeAdLoadListener(AdProgressDialog owner, NativeAdLayout adLayout, RelativeLayout adContainer, boolean animate, ManagedAd adType, Queue adQueue) {
        this.owner = owner;
        this.adLayout = adLayout;
        this.adContainer = adContainer;
        this.animate = animate;
        this.adType = adType;
        this.adQueue = adQueue;
    }

    @Override
    public void onSuccess(Object nativeAdHolder, boolean fromCache) {
        // A null activity means the dialog is no longer attached, so the result is dropped before
        // any view is touched.
        if (owner.getActivity() == null) {
            Log.e(AdProgressDialog.TAG, "NativeAd onAdLoaded when getActivity == null. Progress Dialog is dismissed, do nothing");
            return;
        }

        // The fill time is recorded even if the container or layout turns out to be missing below.
        AdProgressDialog.setLastFillTime(owner, adLayout.getLastFillTime());

        NativeAdHolder holder = (NativeAdHolder) nativeAdHolder;

        // The show and refresh counts rise only while the dialog has an ad timer.
        if (AdProgressDialog.getAdTimer(owner) != null) {
            AdProgressDialog.incrementAdShowCount(owner);
            AdProgressDialog.incrementAdRefreshCount(owner);
        }

        if (adContainer != null && adLayout != null) {
            // A cached ad with animation off is swapped in directly. Every other case starts the
            // container transparent and animates its alpha up to 1.
            if (fromCache && !animate) {
                adContainer.removeAllViews();
                adContainer.addView(adLayout);
                adLayout.updateNativeAdView(owner.getActivity(), holder, null, true);
                adContainer.setVisibility(View.VISIBLE);
            } else {
                adContainer.setVisibility(View.VISIBLE);
                // Alpha is set to 0 before the ad view is added, so the new ad does not appear at
                // full opacity before the fade.
                adContainer.setAlpha(0);
                adContainer.removeAllViews();
                adContainer.addView(adLayout);
                adLayout.updateNativeAdView(owner.getActivity(), holder, null, true);
                adContainer.animate().alpha(1.0f);
            }
            // Padding on the progress bar parent is removed once an ad is on screen.
            View parent = AdProgressDialog.getRootView(owner).findViewById(R.id.progress_bar_parent);
            if (parent != null) {
                parent.setPadding(0, 0, 0, 0);
            }

            // For FBNative ads the AdChoices badge is moved to the parent's left edge.
            if (holder.getType() == NativeAdHolder.AdType.FBNative) {
                RelativeLayout.LayoutParams adChoicesLayoutParams = adLayout.getAdChoicesLayoutParams();
                adChoicesLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                adLayout.setAdChoicesLayoutParams(adChoicesLayoutParams);
            }

            if (holder.getType() == NativeAdHolder.AdType.FBNative) {
                Analytics.reportError(
                        "Produce_Dialog_NativeAd",
                        "onShowedAd",
                        "refresh_" + AdProgressDialog.getAdShowCount(owner));
            } else if (holder.getType() == NativeAdHolder.AdType.AdMobAppInstallNative ||
                    holder.getType() == NativeAdHolder.AdType.AdMobContentNative) {
                Analytics.reportError(
                        "Produce_Dialog_AdMob_NativeAd",
                        "onShowedAd",
                        "refresh_" + AdProgressDialog.getAdShowCount(owner));
            }
            // Passing this object lets click logging read the same dialog's show count.
            holder.setListener(new NativeAdClickListener(this));
            AdProgressDialog.callStartAdTimer(owner);
        }
    }

    @Override
    public void onError(Error error) {
        Log.e(AdProgressDialog.TAG,
                "updateNativeAdView fail :" + error.getLocalizedMessage()
                        + " type: " + adType
                        + " ContinueFailCount = " + adType.getContinueFailCount());
        // The queue head is the ad that just failed. Polling it removes it so that peek shows the
        // next candidate, and the dialog is asked to request ads from the remaining queue.
        if (adQueue != null) {
            adQueue.poll();
            if (!adQueue.isEmpty()) {
                ManagedAd candidate = (ManagedAd) adQueue.peek();
                Log.e(AdProgressDialog.TAG, "request candidate nativeAd type: " + candidate);
                AdProgressDialog.callUpdateNativeAdView(owner, adQueue, true);
            } else {
                Log.d(AdProgressDialog.TAG, "All nativeAds is request fail, cancelAdTimer");
                AdProgressDialog.callCancelAdTimer(owner);

                // Cross-promotion takes over only when the container holds no earlier ad view; an
                // ad shown before stays visible.
                if (adContainer != null && adContainer.getChildCount() == 0) {
                    Log.d(AdProgressDialog.TAG, "All nativeAds is request fail and naitveAd had no cache content,show cross promote content");
                    adContainer.setVisibility(View.GONE);
                    AdProgressDialog.callUpdateCrossPromotion(owner);
                }
            }
        }
    }
}
