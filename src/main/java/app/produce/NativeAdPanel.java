/*
 * Handles the outcome of a native ad query on the produce screen. On success it detaches the
 * activity's nativeAdLayout from any parent and fills it from the returned NativeAdHolder. It then
 * inserts the layout into adContainer at a slot read from tag configuration (default 1), fading it
 * in unless shown as the candidate, reports the slot and installs a click listener. On error it
 * may ask the activity to load candidateAd, gated by a per-type configuration flag.
 */
package app.produce;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ad.facebook.AdMobAd;
import ad.facebook.FacebookNativeAd;
import ad.facebook.ManagedAd;
import ad.facebook.NativeAdHolder;
import app.diagnostics.StringUtils;
import app.iap.Analytics;
import app.tagmanager.TagContainerManager;

import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.produce.ProduceActivity;
import com.torletro.powerdirector.widget.NativeAdLayout;

/**
 * Callback for a native ad query. Shows the loaded native ad in the produce panel; on failure requests the candidate ad.
 */
public class NativeAdPanel implements NativeAdLayout.QueryCallback {

    public final ProduceActivity activity;
    public final ViewGroup adContainer;
    /**
     * Passed to updateNativeAdView when the ad view is filled.
     */
    public final Activity hostActivity;
    /**
     * candidateAd is the ad requested when this query fails; fallbackAd is only read in the error
     * log.
     */
    public final ManagedAd candidateAd;
    public final ManagedAd fallbackAd;

    public NativeAdPanel(ProduceActivity activity, ViewGroup adContainer, Activity hostActivity, ManagedAd candidateAd, ManagedAd fallbackAd) {
        this.activity = activity;
        this.adContainer = adContainer;
        this.hostActivity = hostActivity;
        this.candidateAd = candidateAd;
        this.fallbackAd = fallbackAd;
    }

    @Override
    public void onSuccess(Object data, boolean showCandidate) {
        // The cast is unchecked, so the query must deliver a NativeAdHolder.
        NativeAdHolder adHolder = (NativeAdHolder) data;
        // A view can have only one parent, so the layout is detached first; otherwise addView
        // below would throw.
        if (null != activity.nativeAdLayout && null != activity.nativeAdLayout.getParent()) {
            ((ViewGroup)activity.nativeAdLayout.getParent()).removeView(activity.nativeAdLayout);
        }
        // The slot defaults to 1. A configured "3" gives slot 3, while an unparsable value such as
        // "abc" falls back to 1.
        int indexNativeAd = 1;
        String adIndexStr = TagContainerManager.getString("ADs_ProducePanel_Native_ad_index");
        if (!StringUtils.isEmpty(adIndexStr)) {
            try {
                indexNativeAd = Integer.valueOf(adIndexStr);
            } catch (Exception e) {
                indexNativeAd = 1;
            }
        }
        // Stops unless the container already has at least indexNativeAd children; for example,
        // slot 2 needs two children, so the insert index is never past the end.
        if (null == activity.nativeAdLayout || null == adContainer || adContainer.getChildCount() < indexNativeAd) {
            return;
        }
        activity.nativeAdLayout.updateNativeAdView(hostActivity, adHolder, null);
        // For FBNative ads the AdChoices area is pinned to the right edge of its parent.
        if (adHolder.getType() == NativeAdHolder.AdType.FBNative) {
            RelativeLayout.LayoutParams lp = activity.nativeAdLayout.getAdChoicesLayoutParams();
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            activity.nativeAdLayout.setAdChoicesLayoutParams(lp);
        }
        int childCount = adContainer.getChildCount();
        // True only when the layout already sits at the slot index.
        Boolean NativeAdInAdContainer = null != activity.nativeAdLayout
                && childCount > indexNativeAd
                && adContainer.getChildAt(indexNativeAd) == activity.nativeAdLayout;
        if (!NativeAdInAdContainer) {
            // A result shown as the candidate, with a candidate present, appears at once; any
            // other result fades in from fully transparent.
            if(showCandidate && candidateAd != null) {
                adContainer.addView(activity.nativeAdLayout, indexNativeAd);
            } else {
                activity.nativeAdLayout.setAlpha(0.0F);
                adContainer.addView(activity.nativeAdLayout, indexNativeAd);
                activity.nativeAdLayout.animate().alpha(1.0F);
            }
            // The scroll view is given its current width and the slot index to adjust its child
            // panels.
            activity.panelScrollView.adjustChildrenPanel(activity.panelScrollView.getWidth(), indexNativeAd);
        } else {
            // Already in place, so only the fade-in is replayed.
            activity.nativeAdLayout.setAlpha(0.0F);
            activity.nativeAdLayout.animate().alpha(1.0F);
        }
        // Reports the slot that showed the ad, under one category for FBNative and another for the
        // two AdMob types; other types report nothing.
        if (adHolder.getType() == NativeAdHolder.AdType.FBNative) {
            Analytics.reportError("Produce_NativeAd",
                    "showedAd", "index_" + String.valueOf(indexNativeAd));
        } else if (adHolder.getType() == NativeAdHolder.AdType.AdMobAppInstallNative || adHolder.getType() == NativeAdHolder.AdType.AdMobContentNative) {
            Analytics.reportError("Produce_AdMob_NativeAd",
                    "showedAd", "index_" + String.valueOf(indexNativeAd));
        }

        // The click listener gets this panel and the slot index.
        adHolder.setListener(new NativeAdClickListener(this, indexNativeAd));
        // Adjust the AdMob title's top margin
        if (adHolder.getType() == NativeAdHolder.AdType.AdMobAppInstallNative
                || adHolder.getType() == NativeAdHolder.AdType.AdMobContentNative) {
            TextView nativeAdtitleView = (TextView) activity.nativeAdLayout.findViewById(R.id.native_ad_title);
            // The margin changes only when the title exists and uses RelativeLayout params.
            if(null != nativeAdtitleView && nativeAdtitleView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams layoutParame = (RelativeLayout.LayoutParams)nativeAdtitleView.getLayoutParams();
                final float scale = activity.getResources().getDisplayMetrics().density;
                // 10 dp in pixels: at density 2.0 this is 20 px, added to the existing top margin.
                int pixels = (int)(10f * scale);
                layoutParame.topMargin += pixels;
                nativeAdtitleView.setLayoutParams(layoutParame);
            }
        }

    }

    @Override
    public void onError(Error error) {
        Log.e(ProduceActivity.LOG_TAG, "addOrUpdateNativeAdPanel:" + error.getLocalizedMessage()
                + " type: " + fallbackAd
                + " CandidateAd = " + candidateAd);
        // Without a candidate there is nothing to request.
        if (candidateAd == null) return;
        boolean needLoad = false;
        // Reload is on by default: an empty or missing flag, or "true", enables it for a
        // FacebookNativeAd or AdMobAd candidate; any other value, or any other ad class, leaves it
        // off.
        if(candidateAd instanceof FacebookNativeAd) {
            String value = TagContainerManager.getString("ADs_ad_produce_native_enable_candidate_fb");
            if(StringUtils.isEmpty(value) || value.equals("true")) {
                needLoad = true;
            }
        } else if(candidateAd instanceof AdMobAd) {
            String value = TagContainerManager.getString("ADs_ad_produce_native_enable_candidate_admob");
            if(StringUtils.isEmpty(value) || value.equals("true")) {
                needLoad = true;
            }
        }
        if(needLoad) {
            Log.e(ProduceActivity.LOG_TAG, "request candidate nativeAd type: " + candidateAd);
            activity.loadNativeAd(candidateAd, null);
        }
    }
}
