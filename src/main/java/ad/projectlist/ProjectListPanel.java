/*
 * Shows the project list as a horizontally scrolling row of project items, an ad slot, and a
 * Google Drive entry, with a custom scroll bar on API 23 and above. The constructor reads remote
 * config for the native-ad remove button and registers hot-key handlers on EventBus. For native
 * ads, loadNativeAds stores a queue of ManagedAd hosts, and addOrUpdateNativeAdView inflates a
 * layout chosen by chooseAdLayout and queries an ad. startAdTimer schedules a single refresh, and
 * showNextNativeAd loads from the head of a copy of the queue. Static accessors expose panel state
 * to the separate listener and callback classes.
 */
package ad.projectlist;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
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
import app.diagnostics.StringUtils;
import app.config.RemoteConfigHelper;
import app.editor.BaseActivity;
import app.editor.EventBus;
import app.project.ui.ClipInfo;
import app.promotion.PromotionFacade;
import app.tagmanager.TagContainerManager;
import app.iap.Analytics;
import app.iap.FlurryAnalytics;
import app.iap.ViewAnimations;
import app.render.StorageUtils;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.widget.NativeAdLayout;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Timer;
import java.util.concurrent.Executor;

public class ProjectListPanel extends ProjectPanel {

    public static final String TAG = "la";
    /**
     * Holds the item view currently shown as selected. selectView, deselectView and clearSelection
     * keep it in step with the views' selected state.
     */
    public View selectedView = null;

    public final ViewGroup listContainer;
    /**
     * Set by loadNativeAds. startAdTimer schedules nothing while this is false.
     */
    public boolean adRefreshEnabled = false;
    /**
     * Copied into each new NativeAdLayout. clearViews resets it to 0, and helper classes update it
     * through setLastFillTime.
     */
    public long lastFillTime = 0;
    //display count of native ads
    public int adShowCount = 0;
    //Default Refresh Time: 50 minutes
    public long defaultRefreshTime = 3000000;
    //Last ad refresh queue of native ads
    public Queue<ManagedAd> nativeAdHostQueue;
    //Last ad refresh timer of native ads
    public Timer adTimer;
    /**
     * Comes from remote config. In this class it is set only in the constructor and cleared after
     * the first button is added, so a panel adds at most one remove button.
     */
    public boolean needRemoveButton;
    // default to 5 seconds
    public final int defaultRemoveButtonMs = 5000;
    /**
     * A negative value leaves the remove button in place. Otherwise the button is faded out after
     * this many milliseconds.
     */
    public int removeButtonDelayMs;
    /**
     * Created lazily by addActionDirectorPromo. clearViews sets it to null, so the next promotion
     * inflates and inserts a fresh container.
     */
    public RelativeLayout adContainer;
    public NativeAdLayout nativeAdLayout;
    public Thread loadingThread;
    public boolean isDragging = false;
    public boolean isTouching = false;
    /**
     * A countdown in milliseconds, starting at 1500. Helper classes change it only through
     * setCountdownMs and decreaseCountdownMs.
     */
    public int countdownMs = 1500;
    public View customBar;
    public HorizontalScrollView scrollView;
    public EventBus.Subscriber hotKeyHandler = new ProjectEventListener(this, EventBus.EventType.KEYBOARD_HOT_KEY);
    public final EventBus.Subscriber[] hotKeyHandlers = {hotKeyHandler};
    public BaseActivity activity;


    public ProjectListPanel(BaseActivity activity, ProjectPanelListener listener) {
        super(activity, R.id.exist_project_panel, listener);
        this.activity = activity;
        listContainer = rootView.findViewById(R.id.projects_list);

        initCustomScrollBar();

        // Only the exact string "true" enables the button. Null or any other value disables it.
        if ("true".equals(RemoteConfigHelper.getString2("need_attach_remove_native_ad_btn"))) {
            needRemoveButton = true;
        } else {
            needRemoveButton = false;
        }

        String viewDelayStr = RemoteConfigHelper.getString2("show_attach_remove_native_ad_btn_milliseconds");
        // A null or empty value falls back to the 5000 ms default.
        if (viewDelayStr != null && !viewDelayStr.isEmpty()) {
            removeButtonDelayMs = Integer.parseInt(viewDelayStr);
        } else {
            removeButtonDelayMs = defaultRemoveButtonMs;
        }

        EventBus.acquire();

        initHotKeys();
    }

    // Accessors used by the panel's listener and callback classes
    public static boolean getTouching(ProjectListPanel panel) {
        return panel.isTouching;
    }

    public static boolean getDragging(ProjectListPanel panel) {
        return panel.isDragging;
    }

    public static RelativeLayout getAdContainer(ProjectListPanel panel) {
        return panel.adContainer;
    }

    public static NativeAdLayout getNativeAdLayout(ProjectListPanel panel) {
        return panel.nativeAdLayout;
    }

    public static Timer getAdTimer(ProjectListPanel panel) {
        return panel.adTimer;
    }

    public static int getAdShowCount(ProjectListPanel panel) {
        return panel.adShowCount;
    }

    public static int incrementAdShowCount(ProjectListPanel panel) {
        // Returns the count before the increment.
        return panel.adShowCount++;
    }

    public static int getAdInsertIndex(ProjectListPanel panel) {
        return panel.computeAdInsertIndex();
    }

    public static boolean checkDiamondStyle(ProjectListPanel panel) {
        return panel.isDiamondStyle();
    }

    public static HorizontalScrollView getScrollView(ProjectListPanel panel) {
        return panel.scrollView;
    }

    public static void triggerNextNativeAd(ProjectListPanel panel) {
        panel.showNextNativeAd();
    }

    public static Queue getNativeAdHostQueue(ProjectListPanel panel) {
        return panel.nativeAdHostQueue;
    }

    public static View getCustomBar(ProjectListPanel panel) {
        return panel.customBar;
    }

    public static ViewGroup getListContainer(ProjectListPanel panel) {
        return panel.listContainer;
    }

    public static int getCountdownMs(ProjectListPanel panel) {
        return panel.countdownMs;
    }

    public static Thread getLoadingThread(ProjectListPanel panel) {
        return panel.loadingThread;
    }

    public static BaseActivity getPanelActivity(ProjectListPanel panel) {
        return panel.activity;
    }

    public static boolean setTouching(ProjectListPanel panel, boolean touching) {
        panel.isTouching = touching;
        return touching;
    }

    public static boolean setDragging(ProjectListPanel panel, boolean dragging) {
        panel.isDragging = dragging;
        return dragging;
    }

    public static String getLogTag() {
        return TAG;
    }

    public static void deselect(ProjectListPanel panel, View view) {
        panel.deselectView(view);
    }

    public static void select(ProjectListPanel panel, View view) {
        panel.selectView(view);
    }

    public static RelativeLayout setAdContainer(ProjectListPanel panel, RelativeLayout container) {
        panel.adContainer = container;
        return container;
    }

    public static void attachRemoveButton(ProjectListPanel panel, RelativeLayout layout) {
        panel.addRemoveButton(layout);
    }

    public static void trackRemoveButton(ProjectListPanel panel, String action) {
        panel.trackRemoveNativeAdButton(action);
    }

    public static int decreaseCountdownMs(ProjectListPanel panel, int amount) {
        // Returns the new value after the subtraction.
        return panel.countdownMs -= amount;
    }

    public static long setLastFillTime(ProjectListPanel panel, long fillTime) {
        panel.lastFillTime = fillTime;
        return fillTime;
    }

    public static void updateNativeAdView(ProjectListPanel panel, Activity activity, Queue queue,
                                          boolean fromTimer, boolean removeCache, Runnable afterDismiss) {
        panel.addOrUpdateNativeAdView(activity, queue, fromTimer, removeCache, afterDismiss);
    }

    public static void updateCustomBarX(ProjectListPanel panel, float x) {
        panel.setCustomBarX(x);
    }

    public static int setCountdownMs(ProjectListPanel panel, int value) {
        panel.countdownMs = value;
        return value;
    }

    public static Thread setLoadingThread(ProjectListPanel panel, Thread thread) {
        panel.loadingThread = thread;
        return thread;
    }

    @Override
    public void finalize() throws Throwable {
        // The hot-key handlers registered in the constructor are unregistered by the activity's
        // onDestroy, and again here, when the object is finalized.
        super.finalize();
        releaseHotKeys();
    }

    public final void initHotKeys() {
        EventBus.registerAll(hotKeyHandlers);
    }

    public final void releaseHotKeys() {
        EventBus.unregisterAll(hotKeyHandlers);
    }

    /**
     * setOnScrollChangeListener exists only from API 23. Below that level, scrollView and
     * customBar stay null and the platform scroll bar stays enabled.
     */
    public final void initCustomScrollBar() {
        //check if is Marshmallow(API 23) or above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            scrollView = rootView.findViewById(R.id.scroll_view);
            customBar = rootView.findViewById(R.id.custom_bar);
            scrollView.setHorizontalScrollBarEnabled(false);
            scrollView.setOnTouchListener(new AdTouchListener(this));
            scrollView.setOnScrollChangeListener(new ScrollChangeListener(this));
            customBar.setOnTouchListener(new ScrollBarTouchListener(this));

        }
    }


    @Override
    public void clearViews() {
        // Resets the panel before it is filled again. The views are hidden and removed, the
        // selection and ad slot are dropped, the fill time is zeroed, and any pending ad refresh
        // is cancelled.
        rootView.setVisibility(View.INVISIBLE);
        listContainer.removeAllViews();
        clearSelection();
        adContainer = null;
        lastFillTime = 0;
        cancelAdTimer();


        if (StorageUtils.isStorageAvailable(App.getAppContext())) {
            HorizontalScrollView scrollView = rootView.findViewById(R.id.scroll_view);

            if (scrollView != null) {

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();

                if (layoutParams != null) {
                    // An anchor of 0 clears the ABOVE rule, so the scroll view is no longer laid
                    // out above another view. This happens only when storage is available.
                    layoutParams.addRule(RelativeLayout.ABOVE, 0);
                }
            }
        }
    }



    @Override
    public void bindClickListeners() {
        rootView.findViewById(R.id.btn_new_timeline_project_img).setOnClickListener(new ResetClickListener(this));
    }

    //add promotion ad
   public void addActionDirectorPromo() {
        PromotionFacade.PromotionApp action_Director = PromotionFacade.PromotionApp.ACTION_DIRECTOR;
        View view = App.getLayoutInflater().inflate(R.layout.material_project_promote_acd_ad_item, listContainer, false);
        TextView adTitleTV = view.findViewById(R.id.promote_ad_title);
        ImageView adImageView = view.findViewById(R.id.promote_ad_icon);
        TextView adTypeATV = view.findViewById(R.id.promote_ad_call_to_action_type_A);
        TextView adTypeBTV = view.findViewById(R.id.promote_ad_call_to_action_type_B);
        ImageView iconNew = view.findViewById(R.id.promote_ad_new);

        String adPictureVariant = PromotionFacade.getProjectPromotion().getCallToActionType();

        if(adPictureVariant.equalsIgnoreCase("C")) {
            adTypeATV.setVisibility(View.VISIBLE);
            adTypeBTV.setVisibility(View.INVISIBLE);
            iconNew.setVisibility(PromotionFacade.getProjectPromotion().isNewPromote() ? View.VISIBLE: View.INVISIBLE);
        }else if (adPictureVariant.equalsIgnoreCase("B")){
            adTypeATV.setVisibility(View.INVISIBLE);
            adTypeBTV.setVisibility(View.VISIBLE);
        }else{
            adTypeATV.setVisibility(View.VISIBLE);
            adTypeBTV.setVisibility(View.INVISIBLE);
        }


        String adTextVariant = PromotionFacade.getProjectPromotion().getCallToActionTitle();
        if(adTextVariant.equalsIgnoreCase("B")) {
            adTypeATV.setText(activity.getString(R.string.easy_mode));
            adTypeBTV.setText(activity.getString(R.string.easy_mode));
        }else{
            adTypeATV.setText(activity.getString(R.string.get_it_now));
            adTypeBTV.setText(activity.getString(R.string.get_it_now));
        }

        AdClickListener clickListener = new AdClickListener(this, action_Director, iconNew,adPictureVariant);
        adTitleTV.setOnClickListener(clickListener);
        adImageView.setOnClickListener(clickListener);
        adTypeATV.setOnClickListener(clickListener);
        adTypeBTV.setOnClickListener(clickListener);
        if (adContainer == null) {
            adContainer = (RelativeLayout) App.getLayoutInflater().inflate(R.layout.layout_ad_container, listContainer, false);
            addRemoveButton(adContainer);
            // The slot is inserted at computeAdInsertIndex only when it is first created. Later
            // calls reuse the same container in place.
            listContainer.addView(adContainer, computeAdInsertIndex());
        }
        // Starts at alpha 0 and animates to 1, so the new content fades in.
        adContainer.setAlpha(0);
        adContainer.removeAllViews();
        adContainer.addView(view);
        adContainer.animate().alpha(1);

        if (adPictureVariant.equalsIgnoreCase("C") && PromotionFacade.getProjectPromotion().isNewPromote()) {

            Animation animation = AnimationUtils.loadAnimation(App.getAppContext(),
                    R.anim.promote_pulse);
            adContainer.startAnimation(animation);

        }

        PromotionFacade.getProjectPromotion().incrementShowCount();

        // The event name carries the type letter only when the promotion defines a call-to-action
        // type.
        if(PromotionFacade.getProjectPromotion().hasCallToActionType())
            FlurryAnalytics.logCrossPromote("Show@Project_type_"+adPictureVariant,action_Director.code);
        else
            FlurryAnalytics.logCrossPromote("Show@Project", action_Director.code);

    }


    public void addGoogleDriveEntry() {
        View view = App.getLayoutInflater().inflate(R.layout.material_google_drive_project_list_entry, listContainer, false);
        view.setOnClickListener(new CloudLoginClickListener(this));
        // Appended after whatever children are already in the list.
        listContainer.addView(view);
    }

        /**
         * Shows a native ad in the list. It logs and returns early when the host queue is null or
         * empty, or when there is no network. The head host is only peeked, so it stays in the
         * queue that is handed to NativeAdUpdateCallback. That callback also receives the dismiss
         * action, the timer origin, the cache flags and the layout name.
         */
        public final void addOrUpdateNativeAdView(final Activity activity, final Queue<ManagedAd> nativeAdHostQueue,
                                     final boolean fromTimer, final boolean removeCache, final Runnable afterDismiss) {
        if (nativeAdHostQueue == null || nativeAdHostQueue.isEmpty()) {
            Log.e(TAG, "addOrUpdateNativeAdView - nativeAdHostQueue is empty");
            return;
        }

        if (!App.isNetworkAvailable()) {
            Log.e(TAG, "addOrUpdateNativeAdView - network is unavailable");
            Analytics.reportError("ListPanel", "CheckNetworkAvailable", "unavailable");
            return;
        }
        Analytics.reportError("ListPanel", "CheckNetworkAvailable", "available");
        // The remote value is in seconds. For example, 600 becomes 600,000 ms, and a value of 0
        // falls back to the 50-minute default.
        long reloadLimitTime = RemoteConfigHelper.getLong2("ADs_ad_project_list_native_refresh_time") * 1000;

        // default to 50 minutes
        if (reloadLimitTime == 0L) {
            reloadLimitTime = defaultRefreshTime;
        }

        final int layoutResId = chooseAdLayout(activity);

        final String adLayoutName = getAdLayoutName(layoutResId);
        final ManagedAd host = nativeAdHostQueue.peek();
        nativeAdLayout = (NativeAdLayout) App.getLayoutInflater().inflate(layoutResId, listContainer, false);
        nativeAdLayout.setAdHost(host);
        nativeAdLayout.setLastFillTime(lastFillTime);
        nativeAdLayout.setReloadLimitTime(reloadLimitTime);

        boolean needPreloadNewCacheAd = true;

        // Preloading stays on unless the remote value is exactly "false".
        String enable = RemoteConfigHelper.getString2("ADs_ad_project_list_native_need_preload_new_cache_ad");
        if (!StringUtils.isNullOrEmpty(enable)) {
            if (enable.equals("false")) {
                needPreloadNewCacheAd = false;
            }
        }
        nativeAdLayout.queryNativeAd(new NativeAdUpdateCallback(this, afterDismiss, activity, fromTimer, adLayoutName, needPreloadNewCacheAd, host, nativeAdHostQueue, removeCache), needPreloadNewCacheAd);
    }

    public final void setCustomBarX(float x) {
        // Clamps the bar inside the root view's width. For example, with a root 1080 px wide and a
        // bar 200 px wide, x stays within 0 to 880, so 950 becomes 880 and -30 becomes 0.
        float maxX = rootView.getWidth() - customBar.getWidth();
        if (x < 0.0F) {
            x = 0.0F;
        } else if (x > maxX) {
            x = maxX;
        }
        customBar.setX(x);
    }

    @Override
    public void bindProject(final ClipInfo project, final Executor executor) {
        final View view = App.getLayoutInflater().inflate(R.layout.material_project_item, listContainer, false);
        // The tag lets code that holds only the item view recover its ClipInfo.
        view.setTag(R.id.basic_project_info, project);
        final TextView duration = view.findViewById(R.id.item_duration);
        // getDurationUs is in microseconds; dividing by 1000 gives milliseconds.
        duration.setText(StringUtils.formatDuration(project.getDurationUs() / 1000));
        final TextView title = view.findViewById(R.id.item_title);
        title.setText(project.getName());
        title.setSelected(true);
        bindItemClick(view, project);
        // The cover arrives asynchronously on the executor, so the item is added to the list
        // before its image is set.
        ProjectCoverHelper.loadCover(((ImageView) view.findViewById(R.id.item_bg)), project, executor);
        final boolean isLocked = isProjectLocked(project);
        final View lockedIcon = view.findViewById(R.id.icon_project_locked);
        lockedIcon.setVisibility(isLocked ? View.VISIBLE : View.GONE);
        listContainer.addView(view);
    }

    public final void bindItemClick(final View view, final ClipInfo project) {
        view.setOnClickListener(new ItemClickListener(this, view, project));
    }

    public void cancelAdTimer() {
        // A cancelled Timer cannot schedule again, so the field is set to null and startAdTimer
        // creates a new Timer.
        if (adTimer != null) {
            Log.d(TAG, "cancel mAdTimer");
            adTimer.cancel();
            adTimer = null;
        }

    }

    /**
     * Schedules a single ad refresh. It requires the activity to be active for ads, a stored host
     * queue, and refresh enabled. Any earlier pending refresh is cancelled first, so at most one
     * AdRefreshTimerTask is waiting.
     */
    public void startAdTimer() {
        if (!activity.isActiveForAds()) {
            Log.e(TAG, "startAdTimer | Activity is not active");
            return;
        }

        if (nativeAdHostQueue == null) {
            Log.e(TAG, "startAdTimer | mRootNativeAdHostInfoQueue is null");
            return;
        }

        if (!adRefreshEnabled) {
            Log.e(TAG, "startAdTimer | mIsEnableAdRefresh is false, not trigger timer");
            return;
        }

        cancelAdTimer();

        Log.d(TAG, "startAdTimer");
        // The remote value is in seconds, and 0 falls back to defaultRefreshTime, as in
        // addOrUpdateNativeAdView.
        long reloadTimeLimit = RemoteConfigHelper.getLong2("ADs_ad_project_list_native_refresh_time") * 1000;
        if (reloadTimeLimit == 0L) {
            reloadTimeLimit = defaultRefreshTime;
        }

        adTimer = new Timer();
        AdRefreshTimerTask adRefreshTimerTask = new AdRefreshTimerTask(this);
        // This single-delay schedule runs the task once rather than repeatedly.
        adTimer.schedule(adRefreshTimerTask, reloadTimeLimit);

    }

    public final void clearSelection() {
        // Acts only while the tracked view is still selected. The nested deselectView call finds
        // it already unselected, so it does not loop.
        if (selectedView != null && selectedView.isSelected()) {
            deselectView(selectedView);
            selectedView = null;
        }
    }

    /**
     * Marks the new view first, then deselects the old one if it is a different view. For example,
     * with A selected, selecting B sets B to selected, clears A, and then tracks B.
     */
    public final void selectView(final View view) {
        view.setSelected(true);
        if (view != selectedView) {
            clearSelection();
        }
        selectedView = view;
    }

    public final void deselectView(final View view) {
        // When called on the current selection, the view is unselected before clearSelection runs,
        // so clearSelection does nothing and selectedView keeps its reference.
        view.setSelected(false);
        clearSelection();
    }

    public void animateAdContainer() {
        // Does nothing unless an ad slot has been created.
        if (listContainer == null || adContainer == null) {
            return;
        }

        // Animates the slot's width to 0, and RemoveViewAnimationListener receives the animation
        // callbacks.
        ViewAnimations.animateWidthWithDurationListener(adContainer, 0, adContainer.getHeight() / 2, new RemoveViewAnimationListener(this), null);
    }


    public final void trackRemoveNativeAdButton(final String action) {
        // Reports the given action with this panel's tag so the remove-button events can be
        // grouped by panel.
        Map<String, String> map = new HashMap<String, String>();
        map.put("classSimpleName", TAG);
        map.put("action", action);
        FlurryAnalytics.logEventWithParams("remove_native_ad_button", map);
    }


    /**
     * Adds the remove button to the given container when remote config enabled it. The flag is
     * then cleared, so later containers get no button. The button is sized from dimension
     * resources, and its negative top margin lifts it above the container's top edge. It is faded
     * out after removeButtonDelayMs unless that delay is negative.
     */
    public final void addRemoveButton(RelativeLayout adContainer) {
        if (!needRemoveButton)
            return;

        if (adContainer == null) {
            return;
        }

        RelativeLayout.LayoutParams removeBtnLayoutParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        removeBtnLayoutParam.width = App.getInstance().getResources().getDimensionPixelSize(R.dimen.t40dp);

        removeBtnLayoutParam.height = App.getInstance().getResources().getDimensionPixelSize(R.dimen.t24dp);
        removeBtnLayoutParam.topMargin = -App.getInstance().getResources().getDimensionPixelSize(R.dimen.t18dp);
        removeBtnLayoutParam.leftMargin = App.getInstance().getResources().getDimensionPixelSize(R.dimen.t6dp);

        ImageView removeBtn = new ImageView(App.getAppContext());
        removeBtn.setContentDescription("[AID]AdRemoveButton");
        removeBtn.setLayoutParams(removeBtnLayoutParam);
        removeBtn.setImageResource(R.drawable.icon_btn_remove_native_ads);
        removeBtn.setOnClickListener(new RemoveAdClickListener(this));
        adContainer.addView(removeBtn);
        needRemoveButton = false;

        // track
        trackRemoveNativeAdButton("show");

        // remove remove btn after delay
        if (removeButtonDelayMs < 0) {
            return;
        }

        // A Handler created with no arguments posts to the looper of the calling thread.
        Handler handler = new Handler();
        handler.postDelayed(new FadeOutRunnable2(this, removeBtn), removeButtonDelayMs);

    }

    public void loadNativeAds(Activity activity,
                       Queue<ManagedAd> adQueue, final boolean enable, final boolean removeCache, final Runnable afterDismiss) {
        // Keeps the original queue for startAdTimer and showNextNativeAd. The ad view works on a
        // copy, so whatever the callback does to its queue leaves the stored one unchanged.
        nativeAdHostQueue = adQueue;
        adRefreshEnabled = enable;
        Queue<ManagedAd> nativeAdQueue = new ArrayDeque<>(nativeAdHostQueue);
        addOrUpdateNativeAdView(activity, nativeAdQueue, false, removeCache, afterDismiss);

    }

    /**
     * Picks the native-ad layout. Screens whose smallest width reaches the threshold get the new
     * design when the design type is "new", or when it is "test" and the random bucket is 0, which
     * happens about half the time. All other cases get the old design, and each design switches to
     * its diamond variant when isDiamondStyle is true. For example, a 411dp screen with threshold
     * 360, type "test" and bucket 1 gets the old design.
     */
    public final int chooseAdLayout(final Activity activity) {
        int layoutResId = R.layout.material_project_native_ad_item;
        final Configuration configuration = activity.getResources().getConfiguration();
        final int smallestScreenWidthDp = configuration.smallestScreenWidthDp;

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getAppContext());

        int newDesignThreshold = (int) RemoteConfigHelper.getLong2("ADs_fb_native_ad_new_design_device_size");
        // A remote value of 0 falls back to the last stored threshold, which defaults to 360dp.
        if (newDesignThreshold == 0) {
            newDesignThreshold = prefs.getInt("ADs_fb_native_ad_new_design_device_size", 360);
        }

        // Stores the threshold in use, so a later zero remote value reuses it.
        prefs.edit()
                .putInt("ADs_fb_native_ad_new_design_device_size", newDesignThreshold)
                .apply();

        String testDesignTypeKey = "ADs_fb_native_ad_design_type";
        String designType = RemoteConfigHelper.getString2(testDesignTypeKey);

        // A null or empty design type is treated as "test", which enables the random split.
        if (StringUtils.isNullOrEmpty(designType)) {
            designType = "test";
        }

        // Logs only and does not affect the chosen layout.
        Log.d("Testing", "rdtest_message = " + TagContainerManager.getString("rdtest_message"));
        int testDesignTypeBucket = (int) (Math.random() * 2);

        if (smallestScreenWidthDp >= newDesignThreshold) {
            if ("new".equals(designType) || "test".equals(designType) && testDesignTypeBucket == 0) {
                layoutResId = R.layout.material_project_native_ad_new_design_item;
                if (isDiamondStyle()) {
                    layoutResId = R.layout.material_project_native_ad_new_diamond_design_item;
                }
            } else {
                layoutResId = R.layout.material_project_native_ad_item;
                if (isDiamondStyle()) {
                    layoutResId = R.layout.material_project_native_ad_diamond_design_item;
                }
            }
        } else {
            layoutResId = R.layout.material_project_native_ad_item;
            if (isDiamondStyle()) {
                layoutResId = R.layout.material_project_native_ad_diamond_design_item;
            }
        }
        return layoutResId;
    }

    public final String getAdLayoutName(int resId) {
        // Maps a layout to the label reported with ad events. Both diamond variants report as
        // "diamond design", and any layout not listed reports as "old design".
        String name = null;
        if(resId==  R.layout.material_project_native_ad_new_diamond_design_item|| resId==R.layout.material_project_native_ad_diamond_design_item){
            name = "diamond design";
        }else if(resId==R.layout.material_project_native_ad_new_design_item) {
            name = "new design";
        }else{
            name="old design";
        }
        return name;

    }

    public final int computeAdInsertIndex() {
        // The insert index defaults to 1 and is capped at the current child count. For example,
        // with 3 children a configured index of 5 gives 3, which appends the ad, and an empty list
        // gives 0.
        int count = listContainer.getChildCount();
        String indexStr = TagContainerManager.getString("ADs_fb_native_ad_project_list_index");
        int nativeAdProjectListIndex = 1;
        if (indexStr != null && !indexStr.equals("")) {
            nativeAdProjectListIndex = Integer.parseInt(indexStr);
        }

        return (nativeAdProjectListIndex <= count) ? nativeAdProjectListIndex : count;
    }

    public final boolean isDiamondStyle() {
        String diamondStyleTag = "ADs_native_ad_is_diamond_style";
        String diamondStyleTagValue = RemoteConfigHelper.getString2(diamondStyleTag);
        // Returns true only for the exact string "true".
        return (StringUtils.isNullOrEmpty(diamondStyleTagValue) ? false : diamondStyleTagValue.equals("true"));

    }

    public final void showNextNativeAd() {
        // Polls from a copy, so the stored queue keeps every host. The rest of the copy goes to
        // AdQueueCallback2 so it can try the next host.
        if (nativeAdHostQueue != null && nativeAdHostQueue.size() > 0) {
            Queue<ManagedAd> nativeAdQueue = new ArrayDeque<>(nativeAdHostQueue);
            final ManagedAd head = nativeAdQueue.poll();

            // finish if ad is null
            if (head == null) {
                return;
            }

            head.loadNewAd(new AdQueueCallback2(this, nativeAdQueue), 0);
        }
    }





    public void resetAdShowCount() {
        adShowCount = 0;
    }


    public void resetScrollX(){
        // Looks the view up again instead of using the field, because the field is set only on API
        // 23 and above.
        HorizontalScrollView scrollView = rootView.findViewById(R.id.scroll_view);
        scrollView.setScrollX(0);

    }
}
