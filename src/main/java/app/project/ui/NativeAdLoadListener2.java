/*
 * Takes the result of a native ad query for the help screen and places the ad in the video grid.
 * On success it picks an insert position from a tag-manager string, fills the shared native ad
 * layout, adds a placeholder HelpVideoItem at that position if none is pending, logs a showedAd
 * event, and attaches a NativeAdClickListener. On error it drops the head of the shared candidate
 * queue and asks the activity to try the next candidate. The pending item stored in HelpsActivity
 * marks that an ad slot is already in the list.
 */
package app.project.ui;

import android.app.Activity;
import android.util.Log;
import android.widget.RelativeLayout;

import ad.facebook.ManagedAd;
import ad.facebook.NativeAdHolder;
import app.diagnostics.StringUtils;
import app.iap.Analytics;
import app.tagmanager.TagContainerManager;
import com.torletro.powerdirector.project.HelpsActivity;
import com.torletro.powerdirector.widget.NativeAdLayout;

import java.util.Queue;

public class NativeAdLoadListener2 implements NativeAdLayout.QueryCallback {

    public final HelpsActivity helpsActivity;
    public final Activity activity;
    public final Queue queue;
    public final ManagedAd adType;

    public NativeAdLoadListener2(HelpsActivity helpsActivity,
                                 Activity activity,
                                 Queue queue,
                                 ManagedAd adType) {
        this.helpsActivity = helpsActivity;
        this.activity = activity;
        this.queue = queue;
        this.adType = adType;
    }

    @Override
    public void onSuccess(Object adHolder, boolean isStaticType) {
        NativeAdHolder nativeAd = (NativeAdHolder) adHolder;

        // The default position is 2 when the tag value is empty; otherwise the string is parsed as
        // an integer.
        int adInsertIndex = 2;
        String adIndex = TagContainerManager.getString("ADs_native_ad_help_page_index");

        if (StringUtils.isEmpty(adIndex)) {
            adInsertIndex = 2;
        } else {
            adInsertIndex = Integer.parseInt(adIndex);
        }

        // Clamp example: a configured index of 5 with 3 adapter items becomes 3, so the ad goes at
        // the end of the list.
        if (adInsertIndex > HelpsActivity.getVideoAdapter(helpsActivity).getCount()) {
            adInsertIndex = HelpsActivity.getVideoAdapter(helpsActivity).getCount();
        }

        // After the clamp, the count condition holds for the index just computed, so the ad is
        // mainly skipped when the layout or grid is not there yet.
        if (HelpsActivity.getNativeAdLayout(helpsActivity) != null &&
                HelpsActivity.getVideoGrid(helpsActivity) != null &&
                HelpsActivity.getVideoAdapter(helpsActivity).getCount() >= adInsertIndex) {
            // A non-null pending item means a placeholder slot is already in the adapter, so the
            // ad is only refreshed, not inserted again.
            Boolean isVisible = (HelpsActivity.getPendingItem(helpsActivity) != null);

            HelpsActivity.getNativeAdLayout(helpsActivity).updateNativeAdView(activity,
                    (NativeAdHolder) nativeAd, null);

            // For FBNative ads the AdChoices area is aligned to the right edge of its parent.
            if (((NativeAdHolder) nativeAd).getType() == NativeAdHolder.AdType.FBNative) {
                RelativeLayout.LayoutParams params = HelpsActivity.getNativeAdLayout(helpsActivity)
                        .getAdChoicesLayoutParams();
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                HelpsActivity.getNativeAdLayout(helpsActivity).setAdChoicesLayoutParams(params);
            }

            // When no slot exists yet, a placeholder item keyed help_native_ad is made the pending
            // item and inserted at the chosen index. The grid is then relaid out and the adapter
            // notified.
            if (!isVisible) {
                // A static-type result with more than one queued candidate shows at once; every
                // other case fades the layout in from transparent.
                if (isStaticType && queue.size() > 1) {
                    HelpsActivity.setPendingItem(helpsActivity, new HelpsActivity.HelpVideoItem(
                            0,
                            "help_native_ad", null, null, null));

                    HelpsActivity.getVideoAdapter(helpsActivity).insert(HelpsActivity
                            .getPendingItem(helpsActivity), adInsertIndex);

                    HelpsActivity.relayoutVideoGrid(helpsActivity);

                    HelpsActivity.getVideoAdapter(helpsActivity).notifyDataSetChanged();
                } else {
                    HelpsActivity.setPendingItem(helpsActivity, new HelpsActivity.HelpVideoItem(
                            0,
                            "help_native_ad", null, null, null));

                    // Alpha is set to 0 before the insert, so the new slot does not flash fully
                    // visible before the fade starts.
                    HelpsActivity.getNativeAdLayout(helpsActivity).setAlpha(0f);

                    HelpsActivity.getVideoAdapter(helpsActivity).insert(HelpsActivity
                            .getPendingItem(helpsActivity), adInsertIndex);

                    HelpsActivity.relayoutVideoGrid(helpsActivity);

                    HelpsActivity.getVideoAdapter(helpsActivity).notifyDataSetChanged();

                    HelpsActivity.getNativeAdLayout(helpsActivity).animate().alpha(1f);
                }
            } else if (isStaticType && queue.size() > 1) {
                HelpsActivity.getVideoAdapter(helpsActivity).notifyDataSetChanged();
            } else {
                // The layout is reset to transparent before animating, so a refreshed ad fades in
                // like a new one.
                HelpsActivity.getNativeAdLayout(helpsActivity).setAlpha(0f);

                HelpsActivity.getNativeAdLayout(helpsActivity).animate().alpha(1f);

                HelpsActivity.getVideoAdapter(helpsActivity).notifyDataSetChanged();
            }

            // The default name is overwritten only for the known types; ads of other types are
            // shown but not logged.
            String eventName = "Help_NativeAd";
            if (nativeAd.getType() == NativeAdHolder.AdType.FBNative) {
                eventName = "Help_NativeAd";
                Analytics.reportError(eventName, "showedAd", "index_"
                        + String.valueOf(adInsertIndex));
            } else if (nativeAd.getType() == NativeAdHolder.AdType.AdMobAppInstallNative ||
                    nativeAd.getType() == NativeAdHolder.AdType.AdMobContentNative) {
                eventName = "Help_AdMob_NativeAd";
                Analytics.reportError(eventName, "showedAd", "index_"
                        + String.valueOf(adInsertIndex));
            }

            ((NativeAdHolder) nativeAd).setListener(new NativeAdClickListener(this, adInsertIndex));
        }
    }

    @Override
    public void onError(Error adError) {
        // The log includes the failed ad type and the queue, to show which candidate failed.
        Log.e(HelpsActivity.getTag(), "addNativeAdView:" + adError.getLocalizedMessage()
                + " type: " + adType + " Queue = " + queue);

        // The queue is shared with the activity's ad requests, so polling here changes which
        // candidate it tries next.
        if (queue != null) {
            queue.poll(); // Drop the head of the queue, then try the next candidate.

            // When the last candidate fails, the queue is left empty and no further request is
            // made.
            if (!queue.isEmpty()) {
                // peek leaves the next candidate at the head, where showNativeAd receives it
                // together with the queue.
                ManagedAd nativeAd = (ManagedAd) queue.peek();

                Log.e(HelpsActivity.getTag(), "request candidate nativeAd type: " + nativeAd
                        + " Queue = " + queue);

                helpsActivity.showNativeAd(queue);
            }
        }
    }
}
