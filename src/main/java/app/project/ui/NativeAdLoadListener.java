/*
 * Handles the result of a native ad query for VideoListerActivity, reading and writing the ad
 * layout, ad container and video list held by that activity through its static accessors. On
 * success it runs onLoaded and records the fill time. If the list already has at least adPosition
 * children, it places the ad layout inside a container at that index, fading it in unless it came
 * from cache on a non-reverse request and the container is new, then attaches a click tracker and
 * starts the ad timer. On failure it drops the failed type from the request queue and requests the
 * next candidate. When the queue runs out, it runs onLoaded and cancels the ad timer.
 */
package app.project.ui;

import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import ad.facebook.ManagedAd;
import ad.facebook.NativeAdHolder;
import app.config.RemoteConfigHelper;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.project.VideoListerActivity;
import com.torletro.powerdirector.widget.NativeAdLayout;

import java.util.Queue;

/**
 * Native ad
 */
public class NativeAdLoadListener implements NativeAdLayout.QueryCallback {
    public final VideoListerActivity activity;
    public final Runnable onLoaded;
    public final boolean isReverse;
    public final boolean isFirstAttempt;

    public final ManagedAd adType;

    public final Queue requestQueue;

    public NativeAdLoadListener(VideoListerActivity activity, Runnable onLoaded, boolean isReverse, boolean isFirstAttempt, ManagedAd adType, Queue requestQueue) {
        this.activity = activity;
        this.onLoaded = onLoaded;
        this.isReverse = isReverse;
        this.isFirstAttempt = isFirstAttempt;
        this.adType = adType;
        this.requestQueue = requestQueue;
    }

    @Override
    public void onSuccess(Object object, boolean fromCache) {
        // onLoaded runs before any view checks, so the caller is told even when the ad ends up not
        // being placed.
        if (onLoaded != null)
            onLoaded.run();
        // The last fill time is copied from the ad layout only when that layout exists.
        if (VideoListerActivity.getNativeAdLayout(activity) != null)
            VideoListerActivity.setLastAdFillTime(activity, VideoListerActivity.getNativeAdLayout(activity).getLastFillTime());
        NativeAdHolder nativeAdHolder = (NativeAdHolder) object;
        // The ad count moves on only while an ad timer exists.
        if (VideoListerActivity.getAdTimer(activity) != null)
            VideoListerActivity.nextAdCount(activity);
        int adPosition = VideoListerActivity.getAdPositionOf(activity);
        // ViewGroup.addView(view, index) rejects an index above the child count. For example, with
        // 3 children an adPosition of 3 appends at the end, while 4 skips placement, the click
        // tracker and the timer start entirely.
        if (VideoListerActivity.getNativeAdLayout(activity) != null && VideoListerActivity.getVideoListLayout(activity) != null
                && VideoListerActivity.getVideoListLayout(activity).getChildCount() >= adPosition) {

            // The call-to-action button style comes from remote config rather than being fixed
            // here.
            String ctaType = RemoteConfigHelper.getString("ADs_video_list_native_ad_CTA_button_type");
            VideoListerActivity.getNativeAdLayout(activity).updateNativeAdView(activity, nativeAdHolder, ctaType);

            // Only FBNative ads get their AdChoices view pinned to the right. In the diamond style
            // a t1dp margin is added at the top and right.
            if (nativeAdHolder.getType() == NativeAdHolder.AdType.FBNative) {
                RelativeLayout.LayoutParams params = VideoListerActivity.getNativeAdLayout(activity).getAdChoicesLayoutParams();
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                if (VideoListerActivity.checkDiamondStyle(activity)) {
                    int margin = (int) activity.getResources().getDimension(R.dimen.t1dp);
                    params.setMargins(0, margin, margin, 0);
                }
                VideoListerActivity.getNativeAdLayout(activity).setAdChoicesLayoutParams(params);
            }

            // True when the container is already a child of the list. In that case it is refilled
            // in place and not inserted again.
            boolean isAdHolderAdded = false;
            if (VideoListerActivity.getAdContainer(activity) != null && VideoListerActivity.getAdContainer(activity).getParent() == VideoListerActivity.getVideoListLayout(activity)) {
                isAdHolderAdded = true;
            }

            // The container is created once and reused, copying the ad layout's params. Clipping
            // is turned off so children drawn past its bounds stay visible.
            if (VideoListerActivity.getAdContainer(activity) == null) {
                VideoListerActivity.setAdContainer(activity, new RelativeLayout(App.getAppContext()));
                VideoListerActivity.getAdContainer(activity).setLayoutParams(VideoListerActivity.getNativeAdLayout(activity).getLayoutParams());
                VideoListerActivity.getAdContainer(activity).setClipChildren(false);
                VideoListerActivity.getAdContainer(activity).setClipToPadding(false);
            }

            // A view may have only one parent, so the ad layout is detached first. Without this,
            // addView below would throw.
            if (VideoListerActivity.getNativeAdLayout(activity).getParent() != null) {
                ((ViewGroup) VideoListerActivity.getNativeAdLayout(activity).getParent()).removeView(VideoListerActivity.getNativeAdLayout(activity));
            }

            if (!isAdHolderAdded) {
                // A cached result on a non-reverse request is inserted at full opacity. Every
                // other new insertion starts at alpha 0 and animates to 1.
                if (fromCache && !isReverse) {
                    VideoListerActivity.getAdContainer(activity).removeAllViews();
                    VideoListerActivity.getAdContainer(activity).addView(VideoListerActivity.getNativeAdLayout(activity));
                    VideoListerActivity.getVideoListLayout(activity).addView(VideoListerActivity.getAdContainer(activity), adPosition);
                } else {
                    VideoListerActivity.getAdContainer(activity).setAlpha(0);
                    VideoListerActivity.getAdContainer(activity).removeAllViews();
                    VideoListerActivity.getAdContainer(activity).addView(VideoListerActivity.getNativeAdLayout(activity));
                    VideoListerActivity.getVideoListLayout(activity).addView(VideoListerActivity.getAdContainer(activity), adPosition);
                    VideoListerActivity.getAdContainer(activity).animate().alpha(1.0f);
                }
            } else {
                // The container is already in the list, so only its content is replaced, with the
                // same fade-in.
                VideoListerActivity.getAdContainer(activity).setAlpha(0);
                VideoListerActivity.getAdContainer(activity).removeAllViews();
                VideoListerActivity.getAdContainer(activity).addView(VideoListerActivity.getNativeAdLayout(activity));
                VideoListerActivity.getAdContainer(activity).animate().alpha(1.0f);
            }

            // Log entries are written only for the FB and the two AdMob holder types. Other types
            // log nothing here.
            if (nativeAdHolder.getType() == NativeAdHolder.AdType.FBNative) {
                VideoListerActivity.reportActivityLog(activity, "FB Ad loaded", null);
            } else if (nativeAdHolder.getType() == NativeAdHolder.AdType.AdMobAppInstallNative || nativeAdHolder.getType() == NativeAdHolder.AdType.AdMobContentNative) {
                VideoListerActivity.reportActivityLog(activity, "AdMob Ad loaded", null);
            }

            // The click tracker and ad timer start only on the path where the ad was actually
            // placed.
            nativeAdHolder.setListener(new AdClickTracker(this));
            activity.startAdTimer();
        }
    }

    @Override
    public void onError(Error errorCode) {
        // The failure log includes the ad type's running count of consecutive failures.
        Log.e("VideoListerActivity", "updateNativeAdView fail :" + errorCode.getLocalizedMessage() + " type: " + adType + " ContinueFailCount = " + adType.getContinueFailCount());
        VideoListerActivity.reportActivityLog(activity, adType + "load failed", errorCode.getLocalizedMessage());
        // With a null queue the error is only logged and reported, and onLoaded does not run.
        if (requestQueue != null) {
            // The queue's head is the type that just failed. Example: with queue [A, B], A fails,
            // poll removes A, and B is requested. If B then fails, the queue is empty and the else
            // branch runs.
            requestQueue.poll();
            if (!requestQueue.isEmpty()) {
                Log.e("VideoListerActivity", "request candidate nativeAd type: " + requestQueue.peek());
                VideoListerActivity.runAddOrUpdateNativeAdView(activity, requestQueue, true, onLoaded);
            } else {
                // The caller is released even though no ad loaded, and the ad timer is cancelled
                // so no more requests are scheduled.
                if (onLoaded != null)
                    onLoaded.run();
                Log.d("VideoListerActivity", "All nativeAds is request fail, cancelAdTimer");
                activity.cancelAdTimer();
            }
        }
    }
}
