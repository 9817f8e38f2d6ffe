/*
 * Runs a store page: a ViewPager carousel of feature slides with dot guides, a purchase or
 * subscription button area, and two rows of folder units that open store library pages. onCreate
 * builds the slides, replaces the pager's scroller with SlowScroller, schedules auto-scroll, lays
 * out the purchase area and folder units, and starts a background load task. Each slide selection
 * goes through onPageSelected, which updates currentPage and the guides, posts pageResetRunnable
 * when the repeated last slide is reached, and restarts the auto-scroll timer. onPause cancels
 * that timer. Static accessors let the separate listener and task classes call back into the
 * activity.
 */
package com.torletro.powerdirector;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.config.RemoteConfigHelper;
import app.diagnostics.AsyncCallback;
import app.diagnostics.StringUtils;
import app.editor.BaseActivity;
import app.editor.FocusHighlightListener;
import app.editor.StoreCloseListener;
import app.editor.StoreMoneyCallback;
import app.editor.StorePageBackRunnable;
import app.editor.StorePageCancelListener;
import app.editor.StorePageCloseListener;
import app.editor.StorePageLibraryClickListener;
import app.editor.StorePageLoadTask;
import app.editor.StorePageRefreshTask2;
import app.editor.StorePageRefreshTask3;
import app.editor.StorePerpetualClickListener;
import app.editor.StorePriceCallback;
import app.editor.StorePurchaseCallback;
import app.editor.StorePurchaseDialogClickListener;
import app.editor.StoreSubscriptionListener;
import app.editor.StoreUnlockClickListener;
import app.editor.UpgradeMode;
import app.ui.dialog.BaseOptionsDialog;
import app.ui.dialog.InterstitialTrialDialog;
import app.iap.Analytics;
import app.iap.IapManager;
import app.iap.DeviceCapabilityManager;
import app.iap.FlurryAnalytics;
import app.iap.ProUtil;
import app.library.ui.CloudStickerLibrary;
import app.library.ui.FxLibraryAdapter;
import app.library.ui.LibraryAdapter3;
import app.library.ui.TitleLibrary;
import app.library.ui.TransitionAdapter;
import app.util.SettingsStore;

import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.project.StoreLibraryActivity;
import com.torletro.powerdirector.project.StoreLibraryActivity.LibraryType;
import com.torletro.powerdirector.rooms.unit.IapFolderUnit;
import com.torletro.powerdirector.rooms.unit.IapUnlockUnit;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Listens to its own pager, so onPageSelected drives the guides and the timer that steps the
 * slides.
 */
public class StorePageActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    /**
     * Tag for the log lines written when the pager's scroller cannot be replaced.
     */
    public final String logTag = StorePageActivity.class.getSimpleName();
    public ViewPager viewPager;
    // Slides and their paging guides
    public ArrayList<View> slides = new ArrayList<>();
    public LinearLayout indicatorLayout;
    /**
     * While true, the back key is ignored completely, so the gift count-down start in
     * onBackPressed is skipped as well.
     */
    public boolean blockBackPress = false;
    // Set when the page was opened through an action URL
    public boolean openedFromActionUrl = false;
    /**
     * Each slide gets one of these two listeners, chosen by UpgradeMode.isSubscribed() when the
     * slide is built.
     */
    public View.OnClickListener perpetualClickListener = new StorePerpetualClickListener(this);
    public View.OnClickListener subscriptionClickListener = new StoreSubscriptionListener(this);
    /**
     * Created only when there is no active subscription, so it can stay null.
     */
    public IapUnlockUnit unlockUnit;
    public IapFolderUnit fxFolderUnit;
    public IapFolderUnit stickerFolderUnit;
    public IapFolderUnit titleFolderUnit;
    public IapFolderUnit transitionFolderUnit;
    public IapFolderUnit colorPresetFolderUnit;
    /**
     * Both rows are looked up by id in buildIapUnits and emptied and nulled in clearUnitViews.
     */
    public LinearLayout topFolderPanel;
    public LinearLayout bottomFolderPanel;
    /**
     * Index of the selected slide, except that selecting the repeated last slide stores 0, so the
     * first guide lights up.
     */
    public int currentPage = 0;
    /**
     * At most one reset runnable is pending on the pager; older ones are removed before a new one
     * is posted, and onDestroy removes it.
     */
    public Runnable pageResetRunnable;
    /**
     * Reflected handle to the pager's private scroller field; both it and scroller stay null if
     * the lookup in onCreate throws.
     */
    public Field scrollerField;
    public SlowScroller scroller;
    /**
     * A one-shot java.util.Timer whose task runs on the timer's own thread, not on the UI thread.
     */
    public Timer autoScrollTimer;

    // Accessors used by the store page's listeners
    public static void startGiftCountDownIfNeeded(StorePageActivity activity) {
        // Static forwarders so that the listener and task classes, which only hold this activity,
        // can reach its methods.
        activity.startGiftCountDownIfNeeded();
    }

    public static void updateNewIcons(StorePageActivity activity) {
        activity.updateNewIcons();
    }

    public static void updateSubscribeLayout(StorePageActivity activity) {
        activity.updateSubscribeLayout();
    }

    public static void showFreeTrialDialog(StorePageActivity activity, AsyncCallback ad, String screenName, String adLocation) {
        activity.showFreeTrialDialog(ad, screenName, adLocation);
    }

    public static void openStoreLibrary(StorePageActivity activity, LibraryType type) {
        activity.openStoreLibrary(type);
    }

    /**
     * Returns the runnable it stored, so a caller can store and use it in one expression.
     */
    public static Runnable setPageResetRunnable(StorePageActivity activity, Runnable runnable) {
        activity.pageResetRunnable = runnable;
        return runnable;
    }

    public final View.OnClickListener createUnlockClickListener() {
        return new StoreUnlockClickListener(this);
    }

    public final View.OnClickListener createFolderClickListener(final LibraryType ltype) {
        return new StorePageLibraryClickListener(this,ltype);
    }

    /**
     * Rebuilds the folder rows from scratch. Both panels are emptied and every unit reference is
     * dropped, then buildIapUnits creates fresh units and finds the panels again, so the unlock
     * unit appears or disappears to match the current subscription state.
     */
    public void clearUnitViews() {
        if (this.topFolderPanel != null) {
            this.topFolderPanel.removeAllViews();
            this.topFolderPanel = null;
        }
        if (this.bottomFolderPanel != null) {
            this.bottomFolderPanel.removeAllViews();
            this.bottomFolderPanel = null;
        }
        if (this.unlockUnit != null) {
            this.unlockUnit = null;
        }
        if (this.fxFolderUnit != null) {
            this.fxFolderUnit = null;
        }
        if (this.stickerFolderUnit != null) {
            this.stickerFolderUnit = null;
        }
        if (this.titleFolderUnit != null) {
            this.titleFolderUnit = null;
        }
        if (this.transitionFolderUnit != null) {
            this.transitionFolderUnit = null;
        }
        if (this.colorPresetFolderUnit != null) {
            this.colorPresetFolderUnit = null;
        }
        this.buildIapUnits();
    }

    /**
     * Creates the IAP unlock unit (when no subscription is active) and the store
     * folder units, then distributes them alternately into the top and bottom rows.
     */
    public final void buildIapUnits() {
        // Insertion order decides the row: even indexes go to the top panel and odd ones to the
        // bottom. Without a subscription there are six items: unlock, sticker and transition go on
        // top, and fx, title and colorpreset go below. With a subscription there are five: fx,
        // title and colorpreset go on top, and sticker and transition go below.
        final ArrayList<View> actionItems = new ArrayList<>();

        if (!IapManager.getInstance().hasActiveSubscription()) {
            this.unlockUnit = new IapUnlockUnit(App.getAppContext());
            this.unlockUnit.setOnClickListener(createUnlockClickListener());
            actionItems.add(this.unlockUnit);
        }

        this.fxFolderUnit = new IapFolderUnit(App.getAppContext());
        this.fxFolderUnit.setType(1);
        this.fxFolderUnit.setOnClickListener(
                this.createFolderClickListener(LibraryType.FX));
        actionItems.add(this.fxFolderUnit);

        this.stickerFolderUnit = new IapFolderUnit(App.getAppContext());
        this.stickerFolderUnit.setType(2);
        this.stickerFolderUnit.setOnClickListener(
                this.createFolderClickListener(LibraryType.STICKER));
        actionItems.add(this.stickerFolderUnit);

        this.titleFolderUnit = new IapFolderUnit(App.getAppContext());
        this.titleFolderUnit.setType(3);
        this.titleFolderUnit.setOnClickListener(
                this.createFolderClickListener(LibraryType.TITLE));
        actionItems.add(this.titleFolderUnit);

        this.transitionFolderUnit = new IapFolderUnit(App.getAppContext());
        this.transitionFolderUnit.setType(4);
        this.transitionFolderUnit.setOnClickListener(
                this.createFolderClickListener(LibraryType.TRANSITION));
        actionItems.add(this.transitionFolderUnit);

        this.colorPresetFolderUnit = new IapFolderUnit(App.getAppContext());
        this.colorPresetFolderUnit.setType(5);
        this.colorPresetFolderUnit.setOnClickListener(
                this.createFolderClickListener(LibraryType.COLORPRESET));
        actionItems.add(this.colorPresetFolderUnit);

        // Distribute item UIs into 2 rows
        this.topFolderPanel = (LinearLayout) this.findViewById(R.id.topIapFolderPanel);
        this.bottomFolderPanel = (LinearLayout) findViewById(R.id.bottomIapFolderPanel);

        for (int itemIndex = 0; itemIndex < actionItems.size(); itemIndex++) {
            if (itemIndex % 2 == 0 && this.topFolderPanel != null) {
                this.topFolderPanel.addView(actionItems.get(itemIndex));
            }
            else if (itemIndex % 2 == 1 && this.bottomFolderPanel != null) {
                this.bottomFolderPanel.addView(actionItems.get(itemIndex));
            }
        }
    }

    /**
     * Cancels any pending timer first, so only one auto-scroll task is ever waiting. Users who can
     * use pro features get no timer at all. Otherwise a StorePageRefreshTask2 runs once after 3000
     * ms, and onPageSelected calls this again on each selection.
     */
    public final void scheduleAutoScroll() {
        if(this.viewPager != null) {
            if(this.autoScrollTimer != null) {
                this.autoScrollTimer.cancel();
                this.autoScrollTimer = null;
            }
            if (ProUtil.canUseProFeatures())
                return;
            this.autoScrollTimer = new Timer();
            StorePageRefreshTask2 task = new StorePageRefreshTask2(this);
            this.autoScrollTimer.schedule(task, 3000);
        }
    }

    /**
     * Records the gift count-down start time only the first time the conditions hold, because a
     * stored value other than 0 is never overwritten. The remote flag must read "true" in any
     * letter case; IAP upgrades must be enabled and pro features must be unavailable.
     */
    public final void startGiftCountDownIfNeeded() {
        if (UpgradeMode.isSubscribed())
            return;
        String countDownEnable = RemoteConfigHelper.getString2("full_version_gift_count_down_enable");
        if (!StringUtils.isEmpty(countDownEnable) && countDownEnable.equalsIgnoreCase("true")
                && IapManager.isIapUpgradeEnabled()
                && !ProUtil.canUseProFeatures()) {
            if (SettingsStore.getFullVersionGiftCountDownStartTimeV2(this) == 0L) {
                SettingsStore.setFullVersionGiftCountDownStartTimeV2(this, System.currentTimeMillis());
            }
        }
    }

    /**
     * Builds the carousel views into a fresh slides list. Example: with the gift count-down active
     * and both Full HD and PiP supported, the slides are gift, Full HD, watermark, ads, PiP,
     * unlock and a second gift, 7 in all, with 6 guides. indicatorLayout must already be set, and
     * guides are appended to its existing children.
     */
    public final void buildSlides() {
        LayoutInflater layoutInflater = this.getLayoutInflater();
        boolean isFullHdAvailable = DeviceCapabilityManager.getInstance().is1080Supported();
        boolean isPipAvailable = DeviceCapabilityManager.isPipAvailable();
        boolean ultraHdAvailable = DeviceCapabilityManager.canEncode2160p();
        boolean isSubscribedUser = UpgradeMode.isSubscribed();
        // A new list is assigned, so onCreate must create the adapter after this call to page over
        // these views.
        this.slides = new ArrayList<>();

        // 1.   Gift count-down bonus pack
        if(this.isGiftCountDownActive()) {
            View theGift = layoutInflater.inflate(
                    R.layout.store_slide_bonus_content_pack, null);
            theGift.setOnClickListener(isSubscribedUser ? subscriptionClickListener : perpetualClickListener);
            this.slides.add(theGift);
        }

        // 2.   Full HD/UHD Editing
        if (isFullHdAvailable) {
            View fullHdView = layoutInflater.inflate(R.layout.store_slide_full_hd_view, null);
            // On devices that can encode 2160p, the same Full HD slide is reused with the ultra HD
            // image and text.
            if (ultraHdAvailable) {
                ((ImageView)fullHdView.findViewById(R.id.image_fhd)).setImageResource(R.drawable.iap_details_uhd);
                ((TextView)fullHdView.findViewById(R.id.text_fhd)).setText(R.string.IAP_details_ultra_hd);
            }

            fullHdView.setOnClickListener(isSubscribedUser ? subscriptionClickListener : perpetualClickListener);
            this.slides.add(fullHdView);
        }

        // 3.   Remove Watermark
        View removeWatermarkView = layoutInflater.inflate(R.layout.store_slide_remove_watermark_view, null);
        removeWatermarkView.setOnClickListener(isSubscribedUser ? subscriptionClickListener : perpetualClickListener);
        this.slides.add(removeWatermarkView);

        // 4.   Remove All Ads
        View removeAllAdsView = layoutInflater.inflate(R.layout.store_slide_remove_all_ads_view, null);
        removeAllAdsView.setOnClickListener(isSubscribedUser ? subscriptionClickListener : perpetualClickListener);
        this.slides.add(removeAllAdsView);

        // 5.   Video in Picture
        View videoPipView;
        if(isPipAvailable) {
            videoPipView = layoutInflater.inflate(R.layout.store_slide_video_pip_view, null);

            // Devices with more than 2GB of memory get a different image and text on the PiP
            // slide; both views are null-checked before use.
            if (DeviceCapabilityManager.isMemoryAbove2GB()) {
                ImageView pipIcon = (ImageView) videoPipView.findViewById(R.id.image_fhd);
                if (pipIcon != null)
                    pipIcon.setImageResource(R.drawable.video_more_overlay);
                TextView pipText = (TextView) videoPipView.findViewById(R.id.text_fhd);
                if (pipText != null)
                    pipText.setText(R.string.IAP_details_video_more_pip);
            }

            videoPipView.setOnClickListener(isSubscribedUser ? subscriptionClickListener : perpetualClickListener);
            this.slides.add(videoPipView);
        }

        // 6.   IAP unlock
        View unlockHdView = layoutInflater.inflate(R.layout.store_slide_iap_unlock_view, null);
        unlockHdView.setOnClickListener(isSubscribedUser ? subscriptionClickListener : perpetualClickListener);
        this.slides.add(unlockHdView);

        // 7.   The last slide repeats the first optional slide, so the pager can
        //      jump back to the start without a visible change.
        if(this.isGiftCountDownActive()) {
            View theGift = layoutInflater.inflate(
                    R.layout.store_slide_bonus_content_pack, null);
            theGift.setOnClickListener(isSubscribedUser ? subscriptionClickListener : perpetualClickListener);
            this.slides.add(theGift);
        }
        else if (isFullHdAvailable) {
            View fullHdView = layoutInflater.inflate(R.layout.store_slide_full_hd_view, null);
            if (ultraHdAvailable) {
                ((ImageView)fullHdView.findViewById(R.id.image_fhd)).setImageResource(R.drawable.iap_details_uhd);
                ((TextView)fullHdView.findViewById(R.id.text_fhd)).setText(R.string.IAP_details_ultra_hd);
            }

            fullHdView.setOnClickListener(isSubscribedUser ? subscriptionClickListener : perpetualClickListener);
            this.slides.add(fullHdView);
        }
        else if (isPipAvailable) {
            videoPipView = layoutInflater.inflate(R.layout.store_slide_video_pip_view, null);
            if (DeviceCapabilityManager.isMemoryAbove2GB()) {
                ImageView pipIcon = (ImageView) videoPipView.findViewById(R.id.image_fhd);
                if (pipIcon != null)
                    pipIcon.setImageResource(R.drawable.video_more_overlay);
                TextView pipText = (TextView) videoPipView.findViewById(R.id.text_fhd);
                if (pipText != null)
                    pipText.setText(R.string.IAP_details_video_more_pip);
            }
            videoPipView.setOnClickListener(isSubscribedUser ? subscriptionClickListener : perpetualClickListener);
            this.slides.add(videoPipView);
        }

        // Setup slide guides
        for (int guideIndex = 0; guideIndex < this.slides.size() - 1; guideIndex++) {
            this.indicatorLayout.addView(layoutInflater.inflate(R.layout.view_item_iap_indicator, null));
        }

        // Select first slide guide
        View firstSlideGuide = this.indicatorLayout.getChildAt(0);
        if(firstSlideGuide != null)
            firstSlideGuide.setSelected(true);
        else
            this.indicatorLayout.setVisibility(View.GONE);
    }

    public final void onSetupComplete() {

    }

    /**
     * Needs all five folder units to be non-null, so it may only run after buildIapUnits.
     * INVISIBLE instead of GONE keeps each unit's layout the same whether or not its new badge
     * shows.
     */
    public final void updateNewIcons() {
        this.stickerFolderUnit.setNewIconVisibility(
                SettingsStore.getCloudStickerFolderNew(this)
                        ? View.VISIBLE
                        : View.INVISIBLE);
        this.fxFolderUnit.setNewIconVisibility(
                FxLibraryAdapter.hasFxFolderChanged()
                        ? View.VISIBLE
                        : View.INVISIBLE);
        this.titleFolderUnit.setNewIconVisibility(
                TitleLibrary.isTitleChanged()
                        ? View.VISIBLE
                        : View.INVISIBLE);
        this.transitionFolderUnit.setNewIconVisibility(
                TransitionAdapter.isTransitionUnset()
                        ? View.VISIBLE
                        : View.INVISIBLE);
        this.colorPresetFolderUnit.setNewIconVisibility(
                SettingsStore.getCloudColorPresetNew(this)
                        ? View.VISIBLE
                        : View.INVISIBLE);
    }

    /**
     * Shows either the one-time upgrade area or a subscription area. The upgrade area is used when
     * subscription mode is off, IAP upgrades are disabled, the upgrade is already unlocked, or a
     * subscription is active. Otherwise the remote "subscription_layout_type" picks variant b or
     * the default subscription layout.
     */
    public final void updateSubscribeLayout() {
        if (!UpgradeMode.isSubscribed() || !IapManager.isIapUpgradeEnabled()
                || IapManager.getInstance().isUpgradeUnlocked()
                || IapManager.getInstance().hasActiveSubscription()) {
            this.findViewById(R.id.subscribe_layout).setVisibility(View.GONE);
            this.findViewById(R.id.subscribe_layout_b).setVisibility(View.GONE);
            this.findViewById(R.id.upgrade_layout).setVisibility(View.VISIBLE);

            // check if full version purchased
            if (ProUtil.canUseProFeatures()) {
                TextView btn = (TextView) this.findViewById(R.id.btnOkText);
                btn.setBackgroundResource(R.drawable.store_purchased_bg_d);
                this.findViewById(R.id.money_info).setVisibility(View.GONE);
                if (IapManager.getInstance().hasActiveSubscription()) {
                    btn.setText(R.string.Subscribing);
                } else if (IapManager.isIapUpgradeEnabled()) {
                    btn.setText(R.string.Purchased);
                } else {
                    btn.setText(R.string.Activated);
                }
            } else {
                TextView btn = (TextView) this.findViewById(R.id.btnOkText);
                btn.setBackgroundResource(R.drawable.store_purchase_bg);
                if (IapManager.isIapUpgradeEnabled()) {
                    btn.setText(R.string.IAP_Upgrade_btn_OK);
                    this.findViewById(R.id.money_info).setVisibility(View.VISIBLE);
                } else {
                    btn.setText(R.string.Activate);
                    this.findViewById(R.id.money_info).setVisibility(View.GONE);
                }
            }

            // The upgrade price is queried even in the purchased state; StoreMoneyCallback
            // receives the result.
            IapManager.getInstance()
                    .queryPrice(
                            "upgrade2fullversion_upgrade2full",
                            new StoreMoneyCallback(this));
        } else {
            String layoutType = RemoteConfigHelper.getString2("subscription_layout_type");
            if ("b".equals(layoutType)) {
                this.findViewById(R.id.subscribe_layout).setVisibility(View.GONE);
                this.findViewById(R.id.subscribe_layout_b).setVisibility(View.VISIBLE);
            } else {
                this.findViewById(R.id.subscribe_layout).setVisibility(View.VISIBLE);
                this.findViewById(R.id.subscribe_layout_b).setVisibility(View.GONE);
            }
            this.findViewById(R.id.upgrade_layout).setVisibility(View.GONE);
            // Queries the upgrade product and two subscription products together.
            // StorePriceCallback gets the same layoutType that chose the visible variant.
            ArrayList<String> skus = new ArrayList<>();
            skus.add("upgrade2fullversion_upgrade2full");
            skus.add(getSubscriptionSku());
            skus.add("monthly_sub_usd4.99_201804");
            IapManager.getInstance()
                    .querySkus(
                            skus,
                            new StorePriceCallback(this, layoutType));
        }
    }

    // on press back key: finish self
    @Override
    public void onBackPressed() {
        // Leaving through the back key starts the gift count-down before the activity finishes.
        if (this.blockBackPress)
            return;

        this.startGiftCountDownIfNeeded();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Steps run in order: the views and listeners are wired first, then the slides are built
        // (indicatorLayout must be set before that), then the adapter is created over the new
        // slides list.
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_store_page);

        // Init ViewPager and event listener
        this.viewPager = (ViewPager)this.findViewById(R.id.iap_details_view_pager);

        ImageView backButton = (ImageView)this.findViewById(R.id.back_button);
        backButton.setOnClickListener(new StorePageCloseListener(this));
        final boolean isSubscribedUser = UpgradeMode.isSubscribed();
        this.findViewById(R.id.upgrade_full_version)
                .setOnClickListener(isSubscribedUser ? subscriptionClickListener : perpetualClickListener);
        // The OK and upgrade buttons always use the perpetual listener, whatever the subscription
        // mode.
        this.findViewById(R.id.btnOkText).setOnClickListener(perpetualClickListener);
        this.findViewById(R.id.btnUpgrade).setOnClickListener(perpetualClickListener);
        this.findViewById(R.id.btnSubscribe).setOnClickListener(subscriptionClickListener);
        this.findViewById(R.id.btnSubscribeB).setOnClickListener(subscriptionClickListener);
        this.indicatorLayout = (LinearLayout)this.findViewById(R.id.iap_details_indicator);
        this.buildSlides();

        this.viewPager.setAdapter(new SlideAdapter(this.slides));
        this.viewPager.addOnPageChangeListener(this);
        this.viewPager.setOnFocusChangeListener(new FocusHighlightListener(this));
        this.viewPager.setCurrentItem(0);

        try {
            // Replace the pager's scroller to control the scroll duration
            this.scrollerField = ViewPager.class.getDeclaredField("mScroller");
            // Without this, the set call below would throw IllegalAccessException on the private
            // field.
            this.scrollerField.setAccessible(true);
            this.scroller = new SlowScroller(this.viewPager.getContext(), new AccelerateInterpolator());
            this.scrollerField.set(this.viewPager, this.scroller);
        }
        catch (NoSuchFieldException e) {
            Log.e(this.logTag, e.toString());
        }
        catch (IllegalAccessException e) {
            Log.e(this.logTag, e.toString());
        }

        this.scheduleAutoScroll();

        FlurryAnalytics.logSimpleEvent("store_page_oncreate");

        final View restoreButton = this.findViewById(R.id.restore_button);
        restoreButton.setOnClickListener(new StoreCloseListener(this));

        // For gift count down
        if(this.isGiftCountDownActive()) {
            this.findViewById(R.id.money_back_icon).setVisibility(View.GONE);
            this.findViewById(R.id.btn_gift_count_down).setVisibility(View.VISIBLE);
        }
        this.updateSubscribeLayout();
        this.buildIapUnits();
        this.onSetupComplete();

        // A single-thread executor runs StorePageLoadTask off the main thread. shutdown() lets the
        // queued task finish but accepts no new tasks, so the thread ends when the task is done.
        ExecutorService loadExecutor = Executors.newSingleThreadExecutor();
        loadExecutor.execute(new StorePageLoadTask(this));
        loadExecutor.shutdown();
        CloudStickerLibrary.ensureWideReady(
                App.getAppContext(), new StorePurchaseCallback(this));

        // Logs one impression event whose name depends on subscription mode and layout type;
        // fromWhat is whatever extra the launching intent carried.
        String layoutType = RemoteConfigHelper.getString2("subscription_layout_type");
        String fromWhat = this.getIntent().getStringExtra("fromWhat");
        if (isSubscribedUser) {
            if ("b".equals(layoutType)) {
                Analytics.logEvent("StoreHome1ButtonLayout", "Impression", "StoreHomePage", fromWhat);
            } else {
                Analytics.logEvent("StoreHome2ButtonLayout", "Impression", "StoreHomePage", fromWhat);
            }
        } else {
            Analytics.logEvent("StoreHomeOriginalLayout", "Impression", "StoreHomePage", fromWhat);
        }
    }

    /**
     * Does nothing for users with an active subscription. Otherwise it logs the event with
     * screenName as from_what and shows the trial dialog through the platform fragment manager.
     */
    public final void showFreeTrialDialog(AsyncCallback ad, String screenName, String adLocation) {
        if (IapManager.getInstance().hasActiveSubscription())
            return;
        final InterstitialTrialDialog trialDialog = new InterstitialTrialDialog();
        trialDialog.setScreenName(screenName);
        trialDialog.setUseAltPricing(false);
        trialDialog.setClickListener(new StorePurchaseDialogClickListener(this,ad,trialDialog,screenName));
        Map<String, String> settings = new HashMap<>();
        settings.put("from_what", screenName);
        FlurryAnalytics.logEventWithParams("show_InterstitialFreeTrialIAPDialog", settings);
        this.attachDismissListener(trialDialog, ad);
        trialDialog.show(this.getFragmentManager(), null);
    }

    /**
     * A cancel listener is attached only when a callback was given, so a null ad leaves the dialog
     * without one.
     */
    private void attachDismissListener(BaseOptionsDialog dialog, final AsyncCallback ad) {
        if (ad == null)
            return;
        dialog.setOnCancelListener(
            new StorePageCancelListener(this,ad));
    }

    @Override
    public void onDestroy() {
        // Removes the page listener and any pending reset runnable, so neither runs against this
        // activity after it is destroyed.
        super.onDestroy();
        this.viewPager.removeOnPageChangeListener(this);

        if (this.pageResetRunnable != null) {
            this.viewPager.removeCallbacks(this.pageResetRunnable);
            this.pageResetRunnable = null;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

    @Override
    public void onPageScrollStateChanged(int state) { }

    @Override
    public void onPageSelected(int pos) {
        this.currentPage = pos;
        if (this.viewPager != null) {
            int index = this.currentPage;
            if (index == this.slides.size() - 1) {
                if (this.pageResetRunnable != null)
                    this.viewPager.removeCallbacks(this.pageResetRunnable);

                this.pageResetRunnable = new StorePageRefreshTask3(this);
                this.viewPager.postDelayed(this.pageResetRunnable, 1000);
                this.currentPage = 0;
            }
        }
        this.scheduleAutoScroll();
        // Change the paging guide state
        for(int guideIndex = 0; guideIndex < this.indicatorLayout.getChildCount(); ++guideIndex) {
            this.indicatorLayout.getChildAt(guideIndex).setSelected(guideIndex==this.currentPage);
        }
    }

    @Override
    public void onPause() {
        // Cancels the auto-scroll timer so its task cannot fire while paused; onResume schedules a
        // new one.
        super.onPause();
        if(this.autoScrollTimer != null) {
            this.autoScrollTimer.cancel();
            this.autoScrollTimer = null;
        }
        this.cancelGiftTimer();
        this.cancelPromoTimer();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.scheduleAutoScroll();
        this.startFullVersionGiftTimerIfNeed(this.findViewById(android.R.id.content).getRootView());
        String actionUrl = this.getIntent().getStringExtra("actionUrl");
        if (actionUrl != null && !actionUrl.isEmpty()) {
            this.openedFromActionUrl = true;

            if ("pdr://click_detail_shopping_cart_video_fx".equals(actionUrl)) {
                this.openStoreLibrary(LibraryType.FX);
            } else if ("pdr://click_detail_shopping_cart_sticker".equals(actionUrl)) {
                this.openStoreLibrary(LibraryType.STICKER);
            } else if ("pdr://click_detail_shopping_cart_video_title_animation".equals(actionUrl)) {
                this.openStoreLibrary(LibraryType.TITLE);
            } else if ("pdr://click_detail_shopping_cart_video_transition".equals(actionUrl)) {
                this.openStoreLibrary(LibraryType.TRANSITION);
            } else if ("pdr://click_detail_shopping_cart_video_color_filter".equals(actionUrl)) {
                this.openStoreLibrary(LibraryType.COLORPRESET);
            }

            this.getIntent().putExtra("actionUrl","");
        } else if(this.openedFromActionUrl) {
            this.openedFromActionUrl = false;
            new Handler().postDelayed(new StorePageBackRunnable(this),125);
        }
    }

    /**
     * Marks a folder as seen through its own library class, then refreshes the badges. newFlag is
     * passed on only for FX, TITLE and TRANSITION; STICKER and COLORPRESET calls take no flag.
     */
    public final void markFolderSeen(LibraryType type, boolean newFlag) {
        switch (type) {
            case FX:
                FxLibraryAdapter.applyFxFolder(newFlag);
                break;
            case STICKER:
                CloudStickerLibrary.applyWideSelection();
                break;
            case TITLE:
                TitleLibrary.applyTitleSetting(newFlag);
                break;
            case TRANSITION:
                TransitionAdapter.setTransitionSelected(newFlag);
                break;
            case COLORPRESET:
                LibraryAdapter3.setupDefaults();
                break;
            default:
                break;
        }

        this.updateNewIcons();
    }

    /**
     * Clears the folder's new state first so its badge is already updated when the user returns.
     * The type travels as the enum name, so FX is sent as the string "FX".
     */
    public final void openStoreLibrary(LibraryType name) {
        this.markFolderSeen(name, false);
        Intent intent = new Intent(this, StoreLibraryActivity.class);
        intent.putExtra(StoreLibraryActivity.typeExtraKey, name.name());
        this.startActivity(intent);
        overridePendingTransition(R.anim.page_back_enter,
                R.anim.page_back_exit);
    }

    /**
     * Replaces the pager's scroll timing: each scroll takes 200 ms, ignoring the requested
     * duration. After setInstantScroll(true), only the next scroll takes slowDuration (1000 ms);
     * the flag then clears, and later scrolls take 200 ms again.
     */
    public class SlowScroller extends Scroller {
        public int slowDuration = 1000;
        public boolean instantScroll;

        public SlowScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        public void setInstantScroll(boolean isInstant) {
            this.instantScroll = isInstant;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            if(this.instantScroll) {
                this.instantScroll = false;
                super.startScroll(startX, startY, dx, dy, slowDuration);
            }
            else
                super.startScroll(startX, startY, dx, dy, 200);
        }

        /**
         * The overload without a duration follows the same rule, so every scroll the pager starts
         * gets the same timing.
         */
        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            if(this.instantScroll) {
                this.instantScroll = false;
                super.startScroll(startX, startY, dx, dy, slowDuration);
            }
            else
                super.startScroll(startX, startY, dx, dy, 200);
        }
    }

    /**
     * Pages over the prebuilt slide views instead of inflating them; each view is its own page
     * key, which is why isViewFromObject compares by identity.
     */
    class SlideAdapter extends PagerAdapter {
        public ArrayList<View> slides;

        /**
         * Keeps a reference to the list it is given, not a copy, so the list must not change after
         * the adapter is set.
         */
        public SlideAdapter(ArrayList<View> newSlides) {
            this.slides = newSlides;
        }

        @Override
        public int getCount() {
            return slides.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A position past the end of the list returns null and adds nothing to the container.
            if (position < this.slides.size()) {
                container.addView(this.slides.get(position));
                return this.slides.get(position);
            } else {
                return null;
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(this.slides.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
                return view == object;
        }
    }


}
