/*
 * Runs the ad slot of the empty-project panel, which is one container inside projects_list holding
 * either a native ad or a cross-promotion tile. startNativeAd stores the host queue and the
 * refresh flag, then passes a copy of the queue to addOrUpdateNativeAdView. That method picks a
 * layout, inflates a fresh NativeAdLayout and queries an ad, and NativeAdLoadCallback handles the
 * result. startAdTimer schedules a single delayed refresh, and clearViews and cancelAdTimer stop
 * it. The static accessors let the helper listener classes reach this panel's state. The hot-key
 * subscriber is registered in the constructor and unregistered in destroy, which finalize also
 * calls.
 */
package ad.projectlist;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ad.facebook.ManagedAd;
import app.config.RemoteConfigHelper;
import app.diagnostics.StringUtils;
import app.editor.BaseActivity;
import app.editor.EventBus;
import app.iap.FlurryAnalytics;
import app.iap.ViewAnimations;
import app.project.ui.ClipInfo;
import app.promotion.PromotionFacade;
import app.render.StorageUtils;
import app.tagmanager.TagContainerManager;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.widget.NativeAdLayout;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Timer;
import java.util.concurrent.Executor;

public class EmptyProjectAdPanel extends ProjectPanel {
    /**
     * Used as the log tag and also as the classSimpleName value in reportAction events.
     */
    public static final String TAG = "M";

    public BaseActivity host;
    public View newProjectTile = null;
    public ViewGroup projectsList;
    public EventBus.Subscriber hotKeyBinding;
    public NativeAdLayout nativeAdLayout;
    public RelativeLayout adContainer;
    /**
     * Master queue of ad hosts set by startNativeAd; every consumer works on an ArrayDeque copy so
     * this queue keeps all its hosts.
     */
    public Queue<ManagedAd> hostQueue;
    /**
     * startAdTimer refuses to schedule while this is false.
     */
    public boolean enableAdRefresh = false;
    /**
     * Non-null only while a refresh is pending; cancelAdTimer cancels it and sets it back to null.
     */
    public Timer adTimer;
    /**
     * Fallback used when the remote refresh time is 0: 50*60*1000 = 3,000,000 ms.
     */
    public long defaultRefreshMillis = 50 * 60 * 1000; // mAdTimer 50分鐘
    /**
     * Used only as the default delay before the remove button fades, when the remote delay is
     * empty.
     */
    public final int refreshMillis = 5 * 1000;
    /**
     * Passed into each newly inflated NativeAdLayout; clearViews resets it to 0.
     */
    public long _lastFillTime = 0;
    public int _adCounter = 0;
    /**
     * Enabled only by the exact remote value "true", and cleared once a button has been added, so
     * the button appears at most once per panel instance.
     */
    public boolean showRemoveButton;
    /**
     * A negative value means the remove button is never faded out.
     */
    public int removeButtonDelayMillis;
    /**
     * The initializer also assigns hotKeyBinding, so the field and the array point to the same
     * subscriber; field initializers run before the constructor body, so registerListeners sees a
     * filled array.
     */
    public final EventBus.Subscriber[] hotKeyBindings = {
            hotKeyBinding = new ProjectsHotKeyListener(this, EventBus.EventType.KEYBOARD_HOT_KEY)
    };
    public EmptyProjectAdPanel(BaseActivity activity, ProjectPanelListener callback) {
        super(activity, R.id.empty_project_panel, callback);
        host = activity;
        newProjectTile = rootView.findViewById(R.id.tile_new_timeline_project);
        projectsList = (ViewGroup) rootView.findViewById(R.id.projects_list);
        if ("true".equals(RemoteConfigHelper.getString2("need_attach_remove_native_ad_btn"))) {
            showRemoveButton = true;
        } else {
            showRemoveButton = false;
        }
        // A null or empty remote value falls back to 5000 ms; any other value goes through
        // Integer.parseInt, so non-numeric text throws NumberFormatException from the constructor.
        String duration = RemoteConfigHelper.getString2("show_attach_remove_native_ad_btn_milliseconds");
        if (duration == null || duration.isEmpty()) {
            removeButtonDelayMillis = refreshMillis;
        } else {
            removeButtonDelayMillis = Integer.parseInt(duration);
        }
        EventBus.acquire();
        registerListeners();
    }

    public static BaseActivity getHost(EmptyProjectAdPanel panel) {
        return panel.host;
    }

    public static void callLoadNextAd(EmptyProjectAdPanel panel) {
        panel.loadNextAd();
    }

    public static Queue getHostQueue(EmptyProjectAdPanel panel) {
        return panel.hostQueue;
    }

    public static NativeAdLayout getNativeAdLayout(EmptyProjectAdPanel panel) {
        return panel.nativeAdLayout;
    }

    public static Timer getAdTimer(EmptyProjectAdPanel panel) {
        return panel.adTimer;
    }

    public static int getAdCounter(EmptyProjectAdPanel panel) {
        return panel._adCounter;
    }

    // returns the counter value before incrementing
    public static int incrementAdCounter(EmptyProjectAdPanel panel) {
        // Post-increment: with a counter of 2, the call returns 2 and leaves the field at 3.
        return panel._adCounter++;
    }

    public static int callComputeAdIndex(EmptyProjectAdPanel panel) {
        return panel.computeAdIndex();
    }

    public static String getLogTag() {
        return TAG;
    }

    public static boolean callIsDiamondStyle(EmptyProjectAdPanel panel) {
        return panel.isDiamondStyle();
    }

    public static RelativeLayout getAdContainer(EmptyProjectAdPanel panel) {
        return panel.adContainer;
    }

    public static void callReportAction(EmptyProjectAdPanel panel, String action) {
        panel.reportAction(action);
    }

    public static RelativeLayout setAdContainer(EmptyProjectAdPanel panel, RelativeLayout container) {
        panel.adContainer = container;
        return container;
    }

    public static ViewGroup getProjectsList(EmptyProjectAdPanel panel) {
        return panel.projectsList;
    }

    public static void callAddRemoveButton(EmptyProjectAdPanel panel, RelativeLayout layout) {
        panel.addRemoveButton(layout);
    }

    public static void callAddOrUpdateNativeAdView(EmptyProjectAdPanel panel, Activity activity, Queue queue,
            boolean isReq, boolean requestCandidate, Runnable nativeAdFillCallback) {
        panel.addOrUpdateNativeAdView(activity, queue, isReq, requestCandidate, nativeAdFillCallback);
    }

    public static long setLastFillTime(EmptyProjectAdPanel panel, long lastFillTime) {
        panel._lastFillTime = lastFillTime;
        return lastFillTime;
    }

    /**
     * Unregisters the hot-key subscriber when the object is collected, in case destroy was never
     * called directly.
     */
    @Override
    public void finalize() throws Throwable {
        super.finalize();
        destroy();
    }

    /**
     * Calling this repeatedly does no harm, because the field is nulled after the first cancel and
     * later calls find null.
     */
    public void cancelAdTimer() {
        if (adTimer != null) {
            Log.d(TAG, "cancel mAdTimer");
            adTimer.cancel();
            adTimer = null;
        }
    }

    /**
     * Default index is 1 when the tag is empty, clamped to the current child count so addView gets
     * a valid index: tag "3" with 2 children gives 2, and an empty tag with 0 children gives 0. A
     * non-numeric tag throws NumberFormatException.
     */
    public final int computeAdIndex() {
        int childCount = projectsList.getChildCount();
        String customAdIndex = TagContainerManager.getString("ADs_fb_native_ad_project_list_index");
        int index = (customAdIndex == null || customAdIndex.equals("")) ?
                1 : Integer.parseInt(customAdIndex);
        return index <= childCount ? index : childCount;
    }

    /**
     * True only for the exact remote string "true"; empty, null or any other value means the plain
     * style.
     */
    public final boolean isDiamondStyle() {
        String needNativeAdDiamondStyle = RemoteConfigHelper.getString2("ADs_native_ad_is_diamond_style");
        return !StringUtils.isEmpty(needNativeAdDiamondStyle) && needNativeAdDiamondStyle.equals("true");
    }

    /**
     * Loads the head of a copy of hostQueue and hands the rest of the copy to AdQueueCallback, so
     * a failure can move on to the next host while hostQueue itself stays intact.
     */
    public final void loadNextAd() {
        if ( this.hostQueue != null && hostQueue.size() > 0 ) {
            Queue<ManagedAd> queue = new ArrayDeque<>(hostQueue); // clone a new one
            ManagedAd adHost = queue.poll();
            if ( adHost == null )
                return;

            adHost.loadNewAd(new AdQueueCallback(this, queue), 0);
        }
    }

    public final void destroy() {
        EventBus.unregisterAll(hotKeyBindings);
    }

    /**
     * Returns early until both views exist, then passes half the container's current height to the
     * animation helper together with an AdViewRemovalListener.
     */
    public void animateHide() {
        if ( projectsList == null || adContainer == null )
            return;

        int h = adContainer.getHeight()/2;
        ViewAnimations.animateWidthWithDurationListener(adContainer, 0, h, new AdViewRemovalListener(this), null);
    }


    public void resetAdCounter() {
        _adCounter = 0;
    }

    /**
     * Each of the three guards logs and returns without touching an existing timer. Past them, any
     * pending timer is cancelled first, so at most one refresh is ever scheduled.
     */
    public void startAdTimer() {
        if ( !host.isActiveForAds() ) {
            Log.e(TAG, "startAdTimer | Activity is not active");
            return;
        }

        if ( this.hostQueue == null ) {
            Log.e(TAG, "startAdTimer | mRootNativeAdHostInfoQueue is null");
            return;
        }

        if ( !enableAdRefresh ) {
            Log.e(TAG, "startAdTimer | mIsEnableAdRefresh is false");
            return;
        }

        cancelAdTimer();

        Log.d(TAG, "startAdTimer");
        // The remote value is in seconds: 30 gives 30,000 ms, and 0 falls back to
        // defaultRefreshMillis.
        long refreshMillis = RemoteConfigHelper.getLong2("ADs_ad_project_list_native_refresh_time") * 1000;
        if ( refreshMillis == 0 )
            refreshMillis = defaultRefreshMillis;

        adTimer = new Timer();
        // A one-shot schedule with no period, so a later refresh depends on startAdTimer being
        // called again.
        adTimer.schedule(new AdRefreshTimerTask2(this), refreshMillis);
    }

    /**
     * Hides the panel, resets the fill time and stops any pending refresh.
     */
    @Override
    public void clearViews() {
        this.rootView.setVisibility(View.INVISIBLE);
        _lastFillTime = 0;
        cancelAdTimer();
        if ( StorageUtils.isLowStorage(App.getAppContext()) ) {
            HorizontalScrollView scrollView = (HorizontalScrollView) rootView.findViewById(R.id.scroll_view);
            if (scrollView != null) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
                if (params != null) {
                    // On low storage, an anchor of 0 clears the scroll view's ABOVE rule so it is
                    // no longer laid out above another view.
                    params.addRule(RelativeLayout.ABOVE, 0);
                }
            }
        }
    }

    @Override
    public void bindClickListeners() {
        View newTimelineProjectTile = rootView.findViewById(R.id.tile_new_timeline_project);
        // If the new-project tile is missing, the Google Drive entry is left without a listener
        // too.
        if (newTimelineProjectTile == null) {
            return;
        }
        newTimelineProjectTile.setOnClickListener(new RefreshClickListener(this));
        rootView.findViewById(R.id.google_drive_entry).setOnClickListener(new SignInClickListener(this));
    }

    /**
     * Fills the ad slot with a cross-promotion tile for one fixed app instead of a native ad.
     * Variant "C" shows label A and shows the badge only for a new promotion; variant "B" shows
     * label B; any other variant shows label A. The badge visibility is set only in the "C"
     * branch.
     */
    public void showPromoteAd() {
        final PromotionFacade.PromotionApp app = PromotionFacade.PromotionApp.ACTION_DIRECTOR;
        View promoteView = App.getLayoutInflater().inflate(R.layout.material_project_promote_acd_ad_item, projectsList, false);
        TextView titleView = (TextView) promoteView.findViewById(R.id.promote_ad_title);
        ImageView iconView = (ImageView) promoteView.findViewById(R.id.promote_ad_icon);
        TextView descView = (TextView) promoteView.findViewById(R.id.promote_ad_call_to_action_type_A);
        TextView descView2 = (TextView) promoteView.findViewById(R.id.promote_ad_call_to_action_type_B);
        ImageView badge = (ImageView) promoteView.findViewById(R.id.promote_ad_new);

        String variant = PromotionFacade.getProjectPromotion().getCallToActionType();
        if (variant.equalsIgnoreCase("C")) {
            descView.setVisibility(View.VISIBLE);
            descView2.setVisibility(View.INVISIBLE);
            badge.setVisibility((PromotionFacade.getProjectPromotion().isNewPromote()) ?
                    View.VISIBLE : View.INVISIBLE);
        } else if (variant.equalsIgnoreCase("B")) {
            descView.setVisibility(View.INVISIBLE);
            descView2.setVisibility(View.VISIBLE);
        } else {
            descView.setVisibility(View.VISIBLE);
            descView2.setVisibility(View.INVISIBLE);
        }

        // Both labels get the same text, chosen by the call-to-action title, so whichever label is
        // visible reads correctly.
        if (PromotionFacade.getProjectPromotion().getCallToActionTitle().equalsIgnoreCase("B")) {
            descView.setText(host.getString(R.string.easy_mode));
            descView2.setText(host.getString(R.string.easy_mode));
        } else {
            descView.setText(host.getString(R.string.get_it_now));
            descView2.setText(host.getString(R.string.get_it_now));
        }

        // Title, icon and both labels share one listener, so a click on any of them opens the same
        // market URL.
        ProjectItemClickListener listener = new ProjectItemClickListener(this, app, badge, variant);
        titleView.setOnClickListener(listener);
        iconView.setOnClickListener(listener);
        descView.setOnClickListener(listener);
        descView2.setOnClickListener(listener);//var B

        // The container is inflated, given the remove button and inserted at computeAdIndex only
        // once; later calls reuse it and swap its content.
        if (adContainer == null) {
            adContainer = (RelativeLayout) App.getLayoutInflater().inflate(R.layout.layout_ad_container, projectsList, false);
            addRemoveButton(adContainer);
            projectsList.addView(adContainer, computeAdIndex());
        }

        // Alpha is set to 0 before the content swap so the new tile fades in instead of appearing
        // at once.
        adContainer.setAlpha(0);
        adContainer.removeAllViews();
        adContainer.addView(promoteView);
        adContainer.animate().alpha(1);

        // animation展示
        if (variant.equalsIgnoreCase("C")
                && PromotionFacade.getProjectPromotion().isNewPromote()) {
            Animation clickAnimation = AnimationUtils.loadAnimation(App.getAppContext(),
                    R.anim.promote_pulse);
            adContainer.startAnimation(clickAnimation);
        }
        // The show count goes up on every call, including repeat calls that reuse the container.
        PromotionFacade.getProjectPromotion().incrementShowCount();

        if (PromotionFacade.getProjectPromotion().hasCallToActionType()) {
            FlurryAnalytics.logCrossPromote("Show@Project_type_" + variant, app.code);
        } else {
            FlurryAnalytics.logCrossPromote("Show@Project", app.code);
        }
    }

    public final void registerListeners() {
        EventBus.registerAll(hotKeyBindings);
    }

    /**
     * Sends a "remove_native_ad_button" event with classSimpleName "M" and the given action, such
     * as "show" or "hide".
     */
    public final void reportAction(String action) {
        Map<String, String> event = new HashMap<>();
        event.put("classSimpleName", TAG);
        event.put("action", action);
        FlurryAnalytics.logEventWithParams("remove_native_ad_button", event);
    }

    /**
     * Adds a 40x24 dp remove icon whose -18 dp top margin makes it overhang the container's top
     * edge, with a 6 dp left inset.
     */
    public final void addRemoveButton(RelativeLayout adContainer) {
        if (!showRemoveButton) {
            return;
        }

        if (null == adContainer) {
            return;
        }

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.width = App.getInstance().getResources().getDimensionPixelSize(R.dimen.t40dp);
        lp.height = App.getInstance().getResources().getDimensionPixelSize(R.dimen.t24dp);
        lp.topMargin = -App.getInstance().getResources().getDimensionPixelSize(R.dimen.t18dp);
        lp.leftMargin = App.getInstance().getResources().getDimensionPixelSize(R.dimen.t6dp);

        ImageView iconView = new ImageView(App.getAppContext());
        iconView.setLayoutParams(lp);
        iconView.setImageResource(R.drawable.icon_btn_remove_native_ads);
        iconView.setOnClickListener(new NativeAdRemovalListener(this));

        adContainer.addView(iconView);
        // Clearing the flag makes later calls return at the first check, so a reused or replaced
        // container never gets a second button.
        showRemoveButton = false;
        reportAction("show");
        if (removeButtonDelayMillis < 0) {
            return;
        }
        // new Handler() binds to the calling thread's Looper, so this must run on a thread with a
        // Looper, such as the main thread.
        new Handler().postDelayed(
                new FadeOutRunnable(this, iconView), removeButtonDelayMillis);
    }

    /**
     * Stores the master queue and refresh flag first, because startAdTimer later reads both
     * fields; the query itself gets a copy.
     */
    public void startNativeAd(Activity activity, Queue<ManagedAd> nativeAdHostQueue, boolean enableAdRefresh, boolean continueWhenError, Runnable nativeAdFillCallback) {
        this.hostQueue = nativeAdHostQueue;
        this.enableAdRefresh = enableAdRefresh;
        this.addOrUpdateNativeAdView(activity, new ArrayDeque<>(this.hostQueue), false, continueWhenError, nativeAdFillCallback);
    }

    /**
     * Builds a new NativeAdLayout for the head host of the given queue and starts a query, whose
     * outcome goes to NativeAdLoadCallback. It returns early, with no query, when the queue is
     * null or empty or the network is unavailable.
     */
    public final void addOrUpdateNativeAdView(final Activity activity, final Queue<ManagedAd> nativeAdHostQueue, final boolean isReq
            , final boolean requestCandidate, final Runnable nativeAdFillCallback) {
        final String logTag = TAG;
        if ( nativeAdHostQueue == null || nativeAdHostQueue.isEmpty() ) {
            Log.e(logTag, "addOrUpdateNativeAdView - nativeAdHostQueue is empty");
            return;
        }
        if (!App.isNetworkAvailable()) {
            Log.e(logTag, "addOrUpdateNativeAdView - network is available");
            return;
        }

        long refreshRemoteTime = RemoteConfigHelper.getLong2("ADs_ad_project_list_native_refresh_time") * 1000;
        // Same seconds-to-milliseconds rule as startAdTimer, with 0 falling back to
        // defaultRefreshMillis; this value becomes the layout's reload limit.
        long refreshMillis = refreshRemoteTime == 0 ? defaultRefreshMillis : refreshRemoteTime;

        int layoutId = chooseLayoutId(activity);

        final String newDesignName = layoutDesignName(layoutId);

        // peek rather than poll keeps the queried host at the head, so the load callback can
        // remove it itself if this host fails.
        final ManagedAd nativeAdHost = nativeAdHostQueue.peek();
        // The nativeAdLayout field is replaced on each call, so it always refers to the most
        // recently queried layout.
        nativeAdLayout = (NativeAdLayout) App.getLayoutInflater().inflate(
                layoutId, projectsList, false);
        nativeAdLayout.setAdHost(nativeAdHost);
        nativeAdLayout.setLastFillTime(_lastFillTime);
        nativeAdLayout.setReloadLimitTime(refreshMillis);

        // Preloading a cache ad stays on unless the remote value is exactly "false".
        boolean needUsePreCacheAd = true;
        String needUseCacheAd = RemoteConfigHelper.getString2("ADs_ad_project_list_native_need_preload_new_cache_ad");
        if (!StringUtils.isEmpty(needUseCacheAd)) {
            needUsePreCacheAd = !needUseCacheAd.equals("false");
        }

        nativeAdLayout.queryNativeAd(new NativeAdLoadCallback(this, nativeAdFillCallback, activity,
                isReq, newDesignName, needUsePreCacheAd, nativeAdHost, nativeAdHostQueue, requestCandidate), needUsePreCacheAd);
    }

    @Override
    public void bindProject(final ClipInfo clipInfoView, Executor executor) {
        // Always throws, because this panel only hosts the ad slot and never binds projects.
        throw new RuntimeException("should not add project to EmptyPanel");
    }

    /**
     * The width threshold starts from the stored preference, defaulting to 360. Any non-zero
     * remote value replaces it and is written back, so the last non-zero remote value keeps
     * applying after the remote value returns 0.
     */
    public final int chooseLayoutId(Activity activity) {
        int layoutId;
        int widthDp = activity.getResources().getConfiguration().smallestScreenWidthDp;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(App.getAppContext());
        int defaultDeviceSize = preferences.getInt("ADs_fb_native_ad_new_design_device_size", 360);

        //check Remote Config
        int nativeAdNewDesignDeviceSize = (int) RemoteConfigHelper.getLong2("ADs_fb_native_ad_new_design_device_size");
        if (nativeAdNewDesignDeviceSize != 0) {
            defaultDeviceSize = nativeAdNewDesignDeviceSize;
        }

        preferences.edit().putInt("ADs_fb_native_ad_new_design_device_size", defaultDeviceSize).apply();

        String designType = RemoteConfigHelper.getString2("ADs_fb_native_ad_design_type");
        if (StringUtils.isEmpty(designType)) {
            designType = "test";
        }

        // bucket is 0 or 1 with about equal chance on every call, so the "test" design type picks
        // the new design roughly half the time.
        int bucket = (int) (Math.random() * 2.0);
        boolean isNewDesign = true;
        // Example: width 411 dp, threshold 360 and type "test" give the new design when bucket is
        // 0; a width of 320 dp always gives the old design; a type other than "new" or "test" also
        // gives the old design.
        if (widthDp < defaultDeviceSize
                || !("new".equals(designType) || ("test".equals(designType) && bucket == 0))) {
            isNewDesign = false;
        }

        if (isNewDesign) {
            if (isDiamondStyle()) {
                layoutId = R.layout.material_project_native_ad_new_diamond_design_item;
            } else {
                layoutId = R.layout.material_project_native_ad_new_design_item;
            }
        } else {
            if (isDiamondStyle()) {
                layoutId = R.layout.material_project_native_ad_diamond_design_item;
            } else {
                layoutId = R.layout.material_project_native_ad_item;
            }
        }
        return layoutId;
    }

    /**
     * Maps both diamond layouts to one label, the plain new layout to "new design", and every
     * other id to "old design".
     */
    public final String layoutDesignName(int layoutId) {
        if (layoutId == R.layout.material_project_native_ad_new_diamond_design_item
                || layoutId == R.layout.material_project_native_ad_diamond_design_item) {
            return "diamond design";
        } else if (layoutId == R.layout.material_project_native_ad_new_design_item) {
            return "new design";
        }
        return "old design";
    }

}
