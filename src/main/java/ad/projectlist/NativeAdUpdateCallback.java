/*
 * Handles the result of a native-ad query for ProjectListPanel. On success it runs the fill
 * callback and records the fill time, then fills the layout and places it in the ad container at
 * the panel's insert index. It then logs the impression, attaches an AdClickCallback and restarts
 * the refresh timer. On error it drops the failed head of the candidate queue and queries the next
 * one, and once the queue is empty it runs the callback and cancels the timer. The queue passed in
 * is consumed by this retry chain, which is why callers hand over copies.
 */
package ad.projectlist;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import ad.facebook.ManagedAd;
import ad.facebook.NativeAdHolder;
import app.config.RemoteConfigHelper;
import app.iap.Analytics;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.widget.NativeAdLayout;

import java.util.Queue;

public class NativeAdUpdateCallback implements NativeAdLayout.QueryCallback {
    public final ProjectListPanel panel;
    public final Runnable callback;
    public final Activity activity;
    /**
     * Used only when a fresh container is inserted: a cached ad with this false skips the fade-in.
     */
    public final boolean noAnimation;
    /**
     * The layout's design name, sent as the analytics placement label.
     */
    public final String placement;
    public final boolean reloadOnClick;
    /**
     * Appears only in the error log line.
     */
    public final ManagedAd adSource;
    /**
     * The head is the host currently being queried; onError polls it before trying the next one.
     */
    public final Queue candidates;
    /**
     * Forwarded unchanged on every retry.
     */
    public final boolean retryOnFail;

    public NativeAdUpdateCallback(ProjectListPanel projectListPanel, Runnable runnable, Activity hostActivity, boolean skipFade, String designName, boolean reloadAfterClick, ManagedAd force, Queue queue, boolean continueOnError) {
        panel = projectListPanel;
        callback = runnable;
        activity = hostActivity;
        noAnimation = skipFade;
        placement = designName;
        reloadOnClick = reloadAfterClick;
        adSource = force;
        candidates = queue;
        retryOnFail = continueOnError;
    }

    @Override
    public void onSuccess(Object object, boolean fromCache) {
        // The fill callback runs first, even when the index check below later skips placing the
        // view.
        if (callback != null) {
            callback.run();
        }
        ProjectListPanel.setLastFillTime(panel, ProjectListPanel.getNativeAdLayout(panel).getLastFillTime());
        NativeAdHolder nativeAdHost = (NativeAdHolder) object;
        // The show counter goes up only while the panel holds a refresh timer.
        if (ProjectListPanel.getAdTimer(panel) != null) {
            ProjectListPanel.incrementAdShowCount(panel);
        }
        int adIndex = ProjectListPanel.getAdInsertIndex(panel);
        // Placement needs the layout, the list, and a child count of at least adIndex: an index of
        // 2 with 1 child skips placement, logging and the timer restart.
        if (ProjectListPanel.getNativeAdLayout(panel) != null && ProjectListPanel.getListContainer(panel) != null && ProjectListPanel.getListContainer(panel).getChildCount() >= adIndex) {
            String showButtonType = RemoteConfigHelper.getString2("ADs_project_list_native_ad_CTA_button_type");

            ProjectListPanel.getNativeAdLayout(panel).updateNativeAdView(
                    activity, nativeAdHost, showButtonType);

            if (nativeAdHost.getType() == NativeAdHolder.AdType.FBNative) {
                // Push the FB logo to the right
                RelativeLayout.LayoutParams lp = ProjectListPanel.getNativeAdLayout(panel).getAdChoicesLayoutParams();
                // For FB ads, the AdChoices view is aligned right; the diamond style also adds 1
                // dp top and right margins.
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                if (ProjectListPanel.checkDiamondStyle(panel)) {
                    //Set Diamond style FB Choice's Margins
                    int margin = (int) ProjectListPanel.getPanelActivity(panel).getResources().getDimension(R.dimen.t1dp);
                    lp.setMargins(0, margin, margin, 0);
                }

                ProjectListPanel.getNativeAdLayout(panel).setAdChoicesLayoutParams(lp);
            }
            // Computed before any container is created: true only when a container exists and is
            // already a child of the list.
            boolean containerExists = ProjectListPanel.getAdContainer(panel) != null && ProjectListPanel.getAdContainer(panel).getParent() == ProjectListPanel.getListContainer(panel);
            if (ProjectListPanel.getAdContainer(panel) == null) {
                ProjectListPanel.setAdContainer(panel, (RelativeLayout) App.getLayoutInflater().inflate(R.layout.layout_ad_container, ProjectListPanel.getListContainer(panel), false));
                ProjectListPanel.getAdContainer(panel).setClipChildren(false);
                ProjectListPanel.getAdContainer(panel).setClipToPadding(false);
            }
            // A view can have only one parent, so the layout is detached from its old parent
            // before being added to the container.
            if (ProjectListPanel.getNativeAdLayout(panel).getParent() != null) {
                ((ViewGroup) ProjectListPanel.getNativeAdLayout(panel).getParent()).removeView(ProjectListPanel.getNativeAdLayout(panel));
            }
            // A container already in the list only gets its content swapped with a fade-in,
            // without another remove button or re-insertion.
            if (containerExists) {
                ProjectListPanel.getAdContainer(panel).setAlpha(0);
                ProjectListPanel.getAdContainer(panel).removeAllViews();
                ProjectListPanel.getAdContainer(panel).addView(ProjectListPanel.getNativeAdLayout(panel));
                ProjectListPanel.getAdContainer(panel).animate().alpha(1);
            } else {
                // A fresh container is inserted at adIndex with a remove button; a cached ad with
                // noAnimation false appears at once, and every other case fades in.
                if (fromCache && !noAnimation) {
                    ProjectListPanel.getAdContainer(panel).removeAllViews();
                    ProjectListPanel.getAdContainer(panel).addView(ProjectListPanel.getNativeAdLayout(panel));
                    ProjectListPanel.attachRemoveButton(panel, ProjectListPanel.getAdContainer(panel));
                    ProjectListPanel.getListContainer(panel).addView(ProjectListPanel.getAdContainer(panel), adIndex);
                } else {
                    ProjectListPanel.getAdContainer(panel).setAlpha(0);
                    ProjectListPanel.getAdContainer(panel).removeAllViews();
                    ProjectListPanel.getAdContainer(panel).addView(ProjectListPanel.getNativeAdLayout(panel));
                    ProjectListPanel.attachRemoveButton(panel, ProjectListPanel.getAdContainer(panel));
                    ProjectListPanel.getListContainer(panel).addView(ProjectListPanel.getAdContainer(panel), adIndex);
                    ProjectListPanel.getAdContainer(panel).animate().alpha(1);
                }
            }

            if (nativeAdHost.getType() == NativeAdHolder.AdType.FBNative) {
                Analytics.logEvent("NativeAd", "onShowedAd", placement, "index_" + String.valueOf(adIndex), "refresh_" + ProjectListPanel.getAdShowCount(panel));
            } else if (nativeAdHost.getType() == NativeAdHolder.AdType.AdMobAppInstallNative || nativeAdHost.getType() == NativeAdHolder.AdType.AdMobContentNative) {
                //AdMob
                Analytics.logEvent("AdMob_NativeAd", "onShowedAd", placement, "index_" + String.valueOf(adIndex), "refresh_" + ProjectListPanel.getAdShowCount(panel));
            }

            // set listener
            nativeAdHost.setListener(new AdClickCallback(this, adIndex));
            // Each placed fill schedules the next refresh.
            panel.startAdTimer();
        }
    }

    @Override
    public void onError(Error error) {
        // The message's fail count is read from adSource, the host this callback was built for.
        Log.e(ProjectListPanel.getLogTag(), "updateNativeAdView fail :" + error.getLocalizedMessage() + " type: " + adSource + " ContinueFailCount = " + adSource.getContinueFailCount());
        if (candidates != null) {
            // Removes the host that just failed, since it was only peeked when the query began.
            candidates.poll();
            if (!candidates.isEmpty()) {
                ManagedAd nextAd = (ManagedAd) candidates.peek();
                Log.e(ProjectListPanel.getLogTag(), "request candidate nativeAd type: " + nextAd);
                // The retry passes isReq true, so its callback is built with skipFade true.
                ProjectListPanel.updateNativeAdView(panel, activity, candidates, true, retryOnFail, callback);
                return;
            }
            // With a null queue, only the log line runs: the callback is not run and the timer
            // stays as it is.
            if (callback != null) {
                callback.run();
            }
            Log.d(ProjectListPanel.getLogTag(), "All nativeAds is request fail, cancelAdTimer");
            panel.cancelAdTimer();
        }
    }
}
