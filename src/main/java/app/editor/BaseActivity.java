/*
 * Provides a shared activity base that ties lifecycle callbacks to billing, ads, promotions,
 * permissions and an optional custom navigation bar. Lifecycle methods keep the resumed flag
 * current, and the dialog, back-press and rewarded-ad paths check it before acting. Purchase entry
 * points choose between the store page, activation, upgrade and subscription dialogs from remote
 * config and subscription state. They then hand the work to the IapManager held in iabUtil,
 * through listener objects that receive the activity. Promo bubbles and the gift countdown are
 * driven by remote config values and two one-second Timers whose handles live in fields, so each
 * can be cancelled before it is replaced. Subclasses opt into rewarded video by overriding
 * getRewardedAdUnitId and getRewardedAdFragmentTags.
 */
package app.editor;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.billing.iab.Inventory;
import app.gdpr.GdprManager;
import app.iap.AccountHoldUtil;
import app.iap.Analytics;
import app.iap.IapManager;
import app.iap.CrashHandler;
import app.iap.FlurryAnalytics;
import app.iap.ProUtil;
import app.iap.TextFitUtil;
import app.iap.UnoUtil;
import app.account.AccountState;
import ad.facebook.AdController;
import ad.facebook.RewardedVideoRegistry;
import app.cloud.api.net.NetworkUtils;
import app.config.RemoteConfigHelper;
import app.diagnostics.AsyncCallback;
import app.diagnostics.MemoryMonitor;
import app.diagnostics.StringUtils;
import app.diagnostics.permission.AppPermission;
import app.diagnostics.permission.PermissionCallback;
import app.diagnostics.permission.PermissionHelper;
import app.editor.items.LockableItem;
import app.project.ui.backup.BackupManager;
import app.stats.log.AdStats;
import app.sync.UserPropertyManager;
import app.tagmanager.TagContainerManager;
import app.ui.dialog.ActivationDialog;
import app.ui.dialog.BaseOptionsDialog;
import app.ui.dialog.ConfirmDialog;
import app.ui.dialog.ContentTypeFragment;
import app.ui.dialog.ImportantAnnouncementDialog;
import app.ui.dialog.InterstitialTrialDialog;
import app.ui.dialog.PostPurchaseDialog;
import app.ui.dialog.ProgressHud;
import app.ui.dialog.RewardedAdDialog;
import app.ui.dialog.SubscriptionDialog;
import app.ui.dialog.UpgradeDialog;
import app.util.SettingsStore;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.StorePageActivity;
import com.torletro.powerdirector.project.ProjectActivity;
import com.torletro.powerdirector.splash.SplashActivity;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class BaseActivity extends Activity implements PermissionHelper.PermissionListener {
    public static final String TAG = "da";

    public FirebaseAnalytics analytics;
    /**
     * Vertical overlay of stats text views added on top of the content frame; null means
     * addNavBarLayout must build it again.
     */
    public LinearLayout mNavBarLayout;
    /**
     * Handle for the one-second gift countdown ticker; cancelGiftTimer cancels and nulls it before
     * a new one is scheduled.
     */
    public Timer mGiftCountDownTimer;
    /**
     * Handle for the one-second promo bubble ticker, replaced only after cancelPromoTimer has run.
     */
    public Timer mPromoCountDownTimer;
    /**
     * Promo end time parsed from remote config by showPromoBubble; formatCountDown and
     * isPromoCountDownActive read it and treat null as no promo.
     */
    public Date promoEndDate;
    public AdController adView = null;
    public InterstitialAd interstitialAd = null;
    /**
     * Billing manager fetched at the end of onCreate and nulled in onDestroy; purchase and restore
     * paths either check it or use it directly.
     */
    public IapManager iabUtil = null;
    /**
     * Handler bound to the main looper, created at the end of onCreate, so it stays null if
     * onCreate finishes the activity early.
     */
    public Handler mainHandler = null;
    /**
     * Source label and callback saved for a restore that resumes in onActivityResult under request
     * code 5203; both must be set for the restore to run, and both are cleared afterwards.
     */
    public String pendingFromWhat = null;
    public AsyncCallback pendingUser = null;
    public GdprManager.GdprListener gdprCallback;
    /**
     * contentLayoutId is the layout last passed to setContentView; currentLayoutId is the layout
     * actually installed, which is the custom navigation wrapper when that mode is on, and
     * onResume compares it to pick system UI flags.
     */
    public int contentLayoutId;
    public int currentLayoutId;
    /**
     * True while a permission request is outstanding; requestAppPermissions drops new requests and
     * onRequestPermissionsResult ignores results unless it is set.
     */
    public boolean permissionRequested = false;
    /**
     * Rationale state of the first requested permission, sampled just before asking and compared
     * afterwards to detect the never-ask-again state.
     */
    public boolean showPermissionRationale;
    public boolean adShown;
    /**
     * Set in onStart and onResume, cleared in onCreate, onSaveInstanceState, onStop and onDestroy;
     * dialogs, back presses and rewarded ads are skipped while it is false.
     */
    public boolean resumed;
    public PermissionCallback permissionCallback;
    /**
     * One-shot action run at the next onPause and then cleared.
     */
    public Runnable pendingOnPause = null;
    /**
     * Rewarded ad wrapper obtained from the registry by initRewardedAd; its pending flag marks a
     * load in progress and its rewarded flag is part of the readiness check.
     */
    public RewardedVideoRegistry.RewardedAdHolder rewardedAdHolder;

    /**
     * Static forwarders follow: each takes the activity and reads, assigns or calls the matching
     * instance member, and the setters return the value just assigned.
     */
    public static boolean checkClNavigation(BaseActivity self) {
        return self.shouldUseClNavigationBars();
    }

    public static IapManager setIabUtil(BaseActivity self, IapManager billingMgr) {
        return self.iabUtil = billingMgr;
    }

    public static IapManager getIabUtil(BaseActivity self) {
        return self.iabUtil;
    }

    public static void triggerPostPurchaseDialog(BaseActivity self) {
        self.showPostPurchaseDialog();
    }

    public static void triggerAdUnavailableDialog(BaseActivity self) {
        self.showAdUnavailableDialog();
    }

    public static void setGiftCountDownVisibilityOf(BaseActivity self, View decorView, int visible) {
        self.setGiftCountDownVisibility(decorView, visible);
    }

    public static boolean setAdShown(BaseActivity self, boolean b) {
        return self.adShown = b;
    }

    public static String setPendingFromWhat(BaseActivity self, String from) {
        return self.pendingFromWhat = from;
    }

    public static AsyncCallback setPendingUser(BaseActivity self, AsyncCallback user) {
        return self.pendingUser = user;
    }

    public static Runnable setPendingOnPause(BaseActivity self, Runnable runnable) {
        return self.pendingOnPause = runnable;
    }

    public static RewardedVideoRegistry.RewardedAdHolder getRewardedAdHolder(BaseActivity self) {
        return self.rewardedAdHolder;
    }

    public static void setDiscountLayoutVisibilityOf(BaseActivity self, View decorView, int visible) {
        self.setDiscountLayoutVisibility(decorView, visible);
    }

    public static void setGiftLayoutVisibilityFor(BaseActivity self, View decorView, int visible) {
        self.setGiftLayoutVisibilityOf(decorView, visible);
    }

    public static RewardedVideoAdListener createRewardedEventListenerOf(BaseActivity self, Runnable onAdCompleted, Runnable onAdDismissed, Runnable onAdClosed, Runnable onAdLoadFailed) {
        return self.createRewardedEventListener(onAdCompleted, onAdDismissed, onAdClosed, onAdLoadFailed);
    }

    public static void requestAccountsPermissionOf(BaseActivity self, AsyncCallback user, String from) {
        self.requestAccountsPermission(user, from);
    }

    public static RewardedVideoAdListener createAdLoadListenerOf(BaseActivity self, Runnable onAdLoadSuccess, Runnable onAdLoadFailed) {
        return self.createAdLoadListener(onAdLoadSuccess, onAdLoadFailed);
    }

    public static String formatCountDownOf(BaseActivity self, boolean isBundle) {
        return self.formatCountDown(isBundle);
    }

    public static void applySubscriptionPurchaseOf(BaseActivity self, String sku) {
        self.applySubscriptionPurchase(sku);
    }

    public static SpannableString buildCountDownTextOf(BaseActivity self, boolean isBundle) {
        return self.buildCountDownText(isBundle);
    }

    public static void showInterstitialTrialDialogOf(BaseActivity self, AsyncCallback user, String from, boolean fromPolicyUpdate) {
        self.showInterstitialTrialDialog(user, from, fromPolicyUpdate);
    }

    public static AdController setAdView(BaseActivity self, AdController value) {
        return self.adView = value;
    }

    public static AdController getAdView(BaseActivity self) {
        return self.adView;
    }

    public static void checkAccountsAndRestoreOf(BaseActivity self, AsyncCallback user, String from) {
        self.checkAccountsAndRestore(user, from);
    }

    public static void postStatsEventOf(BaseActivity self, AdStats.StatsEvent.EventType adLoadStart) {
        self.postStatsEvent(adLoadStart);
    }

    /**
     * Checks the fixed character positions of a "yyyy/mm/dd hh:mm:ss am zone" string: slashes at
     * indexes 4 and 7, spaces at 10, 19 and 22, colons at 13 and 16, and am or pm in either case
     * at 20-21. A string shorter than 23 characters throws from substring, and a null string
     * throws on the first call; both exceptions are caught and give false. Digits are not checked
     * here, so bad numbers only fail later in parsePromoEndDate.
     */
    public final boolean isValidPromoDate(String dateStr) {
        try {
            if ("/".equals(dateStr.substring(4, 5)) &&
                    "/".equals(dateStr.substring(7, 8)) &&
                    " ".equals(dateStr.substring(10, 11)) &&
                    ":".equals(dateStr.substring(13, 14)) &&
                    ":".equals(dateStr.substring(16, 17)) &&
                    " ".equals(dateStr.substring(19, 20)) &&
                    ("am".equals(dateStr.substring(20, 22).toLowerCase()) || "pm".equals(dateStr.substring(20, 22).toLowerCase())) &&
                    " ".equals(dateStr.substring(22, 23))) {
                return true;
            }
        } catch (Exception e) {
            Log.i(getClass().getSimpleName(), "Invalid RemoteConfig.KEY_PROMOTE_BUBBLE_DISCOUNT_OFF_END_DATE format: " + dateStr);
            return false;
        }

        Log.i(getClass().getSimpleName(), "Invalid RemoteConfig.KEY_PROMOTE_BUBBLE_DISCOUNT_OFF_END_DATE format");
        return false;
    }

    /**
     * Each input hook below offers the event to a helper first and returns true without calling
     * super when the helper consumes it.
     */
    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        if (TouchPassthrough.dispatchTouch(this, event))
            return true;

        return super.onGenericMotionEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (HotKeyHandler.collectKey(this, keyCode, event))
            return true;

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        if (HotKeyHandler.isIgnoredKey(this, keyCode, event))
            return true;

        return super.onKeyLongPress(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (HotKeyHandler.isPlayKey(this, keyCode, event))
            return true;

        return super.onKeyUp(keyCode, event);
    }

    // Pages that support rewarded video ads return their ad unit id; null disables them.
    public String getRewardedAdUnitId() {
        return null;
    }

    /**
     * Rebuilds the overlay from AdStats: it clears the layout, adds one green text view for
     * AdStats.osArchStats, then one yellow view per entry of adStatsMap in the map's key order.
     * Does nothing until addNavBarLayout has created the layout.
     */
    public void refreshNavBarButtons() {
        if (mNavBarLayout != null) {
            mNavBarLayout.removeAllViews();
            initOsArchView(AdStats.osArchStats);

            Set<String> keys = AdStats.adStatsMap.keySet();
            for (String key : keys) {
                initAdCounterView(AdStats.adStatsMap.get(key));
            }
        }
    }

    // Callback and listener
    public final RewardedVideoAdListener createAdLoadListener(final Runnable onAdLoadSuccess, final Runnable onAdLoadFailed) {
        // Wraps the success and failure runnables in a listener bound to this activity;
        // loadRewardedAd passes null for both.
        return new RewardedAdLoadListener(this, onAdLoadFailed, onAdLoadSuccess);
    }

    public final RewardedVideoAdListener createRewardedEventListener(final Runnable onAdCompleted, final Runnable onAdDismissed, final Runnable onAdClosed, final Runnable onAdLoadFailed) {
        return new RewardedAdEventListener(this, onAdClosed, onAdDismissed, onAdCompleted, onAdLoadFailed);
    }

    /**
     * Asks the registry to destroy the ad registered under this page's unit id, which is null on
     * pages without rewarded ads.
     */
    public void preloadRewardedAd() {
        String adUnitId = getRewardedAdUnitId();
        RewardedVideoRegistry.destroyRewardedAd(adUnitId);
    }

    /**
     * Loads only when this page has a unit id, the premium content setting is on (it defaults to
     * true), and a network is available. The holder is created lazily. A ready ad or a load
     * already marked pending ends the call, so a second load is not started on the same holder.
     * The pending flag and an AD_REQUEST stats event are set before loadAd is issued.
     */
    public void loadRewardedAd() {
        if (!hasRewardedAdId()) {
            Log.e("RewardedAd", "Please enable rewarded video ads in this page. Refer to method getThisRewardedVideoAdId");
            return;
        }
        if (!SettingsStore.getShowPremiumContent(App.getAppContext(), true)) {
            Log.d("RewardedAd", "Setting is disable ShowPremiumContent, not load rewarded Video");
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            Log.d("RewardedAd", "Network is invalid,not load rewarded ad");
            return;
        }
        if (rewardedAdHolder == null) {
            initRewardedAd();
        }
        if (isRewardedAdReady()) {
            return;
        }

        if (rewardedAdHolder.pending) {
            return;
        }

        postStatsEvent(AdStats.StatsEvent.EventType.AD_REQUEST);
        Log.d("RewardedAd", "start load rewarded ad");
        rewardedAdHolder.pending = true;
        // Each request carries a network extras bundle for the AdMob adapter with "_noRefresh" set
        // to true.
        AdRequest.Builder builder = new AdRequest.Builder();
        Bundle bundle = new Bundle();
        bundle.putBoolean("_noRefresh", true);
        builder.addNetworkExtrasBundle(AdMobAdapter.class, bundle);
        rewardedAdHolder.rewardedAd.setRewardedVideoAdListener(createAdLoadListener(null, null));
        rewardedAdHolder.rewardedAd.loadAd(getRewardedAdUnitId(), builder.build());
    }

    /**
     * Shows a one-button notice that no ad is available, tagged "messageDialog"; the button
     * listener receives the dialog.
     */
    public final void showAdUnavailableDialog() {
        ConfirmDialog dialog = new ConfirmDialog();

        dialog.setTitle(getString(R.string.app_name));
        dialog.setContent(getString(R.string.ad_not_available));
        dialog.setButtons(new AdDialogDismissClickListener(this, dialog), null, null, null);
        dialog.show(getFragmentManager(), "messageDialog");
    }

    /**
     * Asks before restoring purchases. The first button gets an AuthClickListener carrying the
     * callback and source, and the fourth slot gets a DismissCallback for the same callback. The
     * dialog is tagged "GetAccountsPermission".
     */
    public final void showRestoreDialog(AsyncCallback user, String from) {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle(App.getResString(R.string.IAP_Upgrade_btn_restore));
        dialog.setContent(App.getResString(R.string.get_accounts_message));
        dialog.setButtons(new AuthClickListener(this, dialog, user, from), null, null, new DismissCallback(this, user));
        dialog.show(getFragmentManager(), "GetAccountsPermission");
    }

    /**
     * Does nothing unless resumed. When AccountState reports a pending important announcement,
     * that dialog is shown instead of activation. Otherwise the activation dialog shows its key
     * panel only when isBundlePlatform is true, and it gets a DestroyCallback for the user. Either
     * dialog gets the user's cancel listener when user is non-null.
     */
    public final void showActivationOrAnnouncement(final AsyncCallback user, boolean isBundlePlatform) {
        if (!resumed) {
            return;
        }

        if (AccountState.needsImportantAnnouncement()) {
            ImportantAnnouncementDialog dialog = new ImportantAnnouncementDialog();
            attachCancelListener(dialog, user);

            dialog.show(getFragmentManager(), "ImportantAnnouncementDialogFragment");
        } else {
            ActivationDialog dialog = new ActivationDialog();

            dialog.setShowKeyPanel(isBundlePlatform);
            dialog.setCallback(new DestroyCallback(this, user));
            attachCancelListener(dialog, user);
            dialog.show(getFragmentManager(), "ActivationDialogFragment");
        }
    }

    /**
     * Post-purchase dialog with a single OK button; both the cancel path and the button go to
     * listeners that receive this activity.
     */
    public final void showPostPurchaseDialog() {
        PostPurchaseDialog mPostpurchaseDialog = new PostPurchaseDialog();
        mPostpurchaseDialog.setOnCancelListener(new DialogCancelListener2(this));
        mPostpurchaseDialog.setButtons(new DismissDialogListener2(this, mPostpurchaseDialog), null, null, null);
        mPostpurchaseDialog.setButtonTextRes(R.string.btn_ok, null, null, null);
        mPostpurchaseDialog.show(getFragmentManager(), "Postpurchase");
    }

    /**
     * Skipped unless resumed. Subscribed users (per UpgradeMode) in full mode see the subscription
     * dialog, in Q mode go to dispatchPurchaseFlow without trial, and in any other subscribed mode
     * see nothing. Everyone else gets an UpgradeDialog in UPGRADE mode plus a "show_UpgradeDialog"
     * event with from as from_what. The dialog is shown with a null tag, so hasFragmentByTag
     * cannot find it.
     */
    public final void showUpgradeOrSubscriptionDialog(ContentTypeFragment.ContentType contentType, final AsyncCallback user, String from, String projectId) {
        if (!resumed) {
            return;
        }

        if (UpgradeMode.isSubscribed()) {
            if (UpgradeMode.isFullSubscribe()) {
                showSubscriptionDialog(user, from, projectId);
            } else if (UpgradeMode.isQSubscribe()) {
                dispatchPurchaseFlow(contentType, user, from, projectId, false);
            }
            return;
        }

        UpgradeDialog dialog = new UpgradeDialog();
        dialog.setMode(UpgradeDialog.DialogMode.UPGRADE);
        dialog.setFromWhat(from);
        dialog.setProjectId(projectId);
        dialog.setPositiveListener(new UpgradeDialogListener(this, from, user));

        Map<String, String> params = new HashMap<String, String>();
        params.put("from_what", from);
        FlurryAnalytics.logEventWithParams("show_UpgradeDialog", params);

        attachCancelListener(dialog, user);
        dialog.show(getFragmentManager(), null);
    }

    /**
     * Decides in this order. Cart types B and C depend only on an active subscription, and bundle
     * builds only on activation. Otherwise the answer is false while billing is uninitialized and
     * true without a subscription; with one, it is true only when pro features are unavailable.
     * Example: cart type A, non-bundle, initialized, subscribed, pro usable gives false.
     */
    public boolean shouldShowUpgradeDialog() {
        String type = getCartType();
        if (type.equals("B") || type.equals("C")) {
            return !IapManager.getInstance().hasActiveSubscription();
        }
        if (AccountState.isBundleBuild()) {
            return !AccountState.isActivated();
        }
        if (!IapManager.isInitialized()) {
            return false;
        }
        if (!IapManager.getInstance().hasActiveSubscription()) {
            return true;
        }
        return !ProUtil.canUseProFeatures();
    }

    /**
     * True only for cart type C while billing is uninitialized or pro features are usable; this is
     * the same condition under which shouldShowStorePage opens the store for type C.
     */
    public final boolean shouldHideFullVersionPanel() {
        return getCartType().equals("C") && (!IapManager.isInitialized() || ProUtil.canUseProFeatures());
    }

    /**
     * Starts the trial purchase flow only when resumed and when billing is initialized, non-null
     * and has no active subscription; any other state is logged and ignored.
     */
    public void showFreeTrialIfAllowed(ContentTypeFragment.ContentType contentType, final AsyncCallback user, String from, String projectId) {
        if (!resumed) {
            return;
        }

        if (!IapManager.isInitialized() || IapManager.getInstance() == null || IapManager.getInstance().hasActiveSubscription()) {
            Log.w(getClass().getSimpleName(), "Unexpected criteria.");
            return;
        }

        dispatchPurchaseFlow(contentType, user, from, projectId, true);
    }

    /**
     * Custom navigation bars need every one of these: the remote flag, a smallest screen width of
     * at most 550dp, a ProjectActivity, a device that shows a system navigation bar, API level
     * exactly 23, and no pro features. Example: the same phone on API 24 returns false, so the
     * standard layout and system bars are used. onCreate, onResume and setContentView each call
     * this, so the remote flag is read each time.
     */
    public final boolean shouldUseClNavigationBars() {
        boolean isUseClNavigationBars = RemoteConfigHelper.getBoolean2("is_use_cl_navigation_bars");
        int smallestScreenWidthDp = getResources().getConfiguration().smallestScreenWidthDp;

        return isUseClNavigationBars && smallestScreenWidthDp <= 550 &&
                this instanceof ProjectActivity && hasSystemNavigationBar(getResources()) &&
                Build.VERSION.SDK_INT == Build.VERSION_CODES.M && !ProUtil.canUseProFeatures();
    }

    /**
     * Looks up the framework boolean config_showNavigationBar by name; an id of 0 means the
     * resource is absent and is treated as having no navigation bar.
     */
    public boolean hasSystemNavigationBar(Resources res) {
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");

        return (id > 0 && res.getBoolean(id));
    }

    /**
     * Registers a decor-view listener for system UI visibility changes; the listener receives this
     * activity and the view.
     */
    public void installUiVisibilityListener() {
        final View decorView = getWindow().getDecorView();

        decorView.setOnSystemUiVisibilityChangeListener(new SystemUiVisibilityListener(this, decorView));
    }

    /**
     * Configures GdprManager's product text, orientation, position, background and listener, then
     * checks the consent state, whose result is only logged here. Runs from onStart with the
     * stored gdprCallback, so setGdprCallback must be called before onStart for the listener to be
     * non-null.
     */
    public final void setupGdpr(final GdprManager.GdprListener listener) {
        GdprManager.setProductName("PowerDirector Mobile for Android");
        GdprManager.setProductDescription(getString(R.string.gdpr_subtitle));
        GdprManager.setOrientation(GdprManager.Orientation.Landscape);
        GdprManager.setDisplayName(getString(R.string.app_name));
        GdprManager.setPosition(GdprManager.VerticalPosition.Top);
        GdprManager.setLandscapeBackgroundId(R.drawable.gdpr_background);
        GdprManager.setListener(listener);

        GdprManager.ConsentStatus status = GdprManager.checkGdprPolicy(this);
        String TAG = this.getClass().getSimpleName();
        if (status == GdprManager.ConsentStatus.None)
            Log.v(TAG, "GDPRHandler.checkGDPRPrivcyPolicy: None");
        else if (status == GdprManager.ConsentStatus.Privacy_Policy_Changed)
            Log.v(TAG, "GDPRHandler.checkGDPRPrivcyPolicy: Privacy_Policy_Changed");
        else if (status == GdprManager.ConsentStatus.Privacy_Policy_Checking_Expired)
            Log.v(TAG, "GDPRHandler.checkGDPRPrivcyPolicy: Privacy_Policy_Checking_Expired");
        else if (status == GdprManager.ConsentStatus.First_Launch) {
            Log.v(TAG, "GDPRHandler.checkGDPRPrivcyPolicy: First_Launch");
        } else {
            Log.v(TAG, "GDPRHandler.checkGDPRPrivcyPolicy: unknown!");
        }
    }

    public void setGdprCallback(GdprManager.GdprListener callback) {
        gdprCallback = callback;
    }

    /**
     * Adds the back-page transition after finishing; opening the store page uses the same
     * animation pair.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.page_back_enter,
                R.anim.page_back_exit);
    }

    /**
     * Request code 5203 resumes the restore saved in pendingUser and pendingFromWhat, and runs it
     * only on RESULT_OK with both set; the code is consumed either way. Code 10001 goes to the
     * billing manager unless it is missing or the activity is finishing. All other codes go to
     * super.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 5203) {
            if (resultCode == RESULT_OK && pendingUser != null && pendingFromWhat != null) {
                checkAccountsAndRestore(pendingUser, pendingFromWhat);
                pendingUser = null;
                pendingFromWhat = null;
            }
            return;
        }
        if (requestCode != 10001) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        if (iabUtil != null && !isFinishing() && iabUtil.onActivityResult(requestCode, resultCode, data)) {
            Log.d(getClass().getSimpleName(), "onActivityResult handled by IABUtil.");
        }
    }

    /**
     * Back presses are dropped while resumed is false, for example after onSaveInstanceState or
     * onStop.
     */
    @Override
    public void onBackPressed() {
        if (resumed)
            super.onBackPressed();
    }

    /**
     * When custom navigation bars apply, the visibility listener is installed before
     * super.onCreate. Activities other than ProjectActivity and SplashActivity finish at once
     * without storage permission, returning before iabUtil and mainHandler are set. In debug mode
     * a CrashHandler writing under the external files directory becomes the default handler,
     * unless one already is.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (shouldUseClNavigationBars())
            installUiVisibilityListener();
        super.onCreate(savedInstanceState);
        resumed = false;
        analytics = FirebaseAnalytics.getInstance(this);
        boolean hasPermission = this instanceof ProjectActivity ||
                this instanceof SplashActivity;
        if (!hasPermission &&
                !PermissionHelper.hasPermission(this, AppPermission.STORAGE)) {
            finish();
            return;
        }

        if (App.isDebugMode() &&
                !(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(
                    new CrashHandler(App.getAppContext().getExternalFilesDir(null) + File.separator + "uncaughtexception"));
        }
        iabUtil = IapManager.getInstance();
        mainHandler = new Handler(this.getMainLooper());
    }

    /**
     * Releases the banner controller and the rewarded ad, and drops the billing reference;
     * rewardedAdHolder itself is left set.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (adView != null) {
            adView.destroy();
            adView = null;
        }

        if (iabUtil != null) {
            iabUtil = null;
        }
        resumed = false;
        if (rewardedAdHolder != null && rewardedAdHolder.rewardedAd != null) {
            rewardedAdHolder.rewardedAd.destroy(this);
        }
    }

    /**
     * Pauses the banner and the rewarded ad and runs the one-shot pendingOnPause action. It also
     * clears the AdStats listener, so onResume must register the overlay callback again.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (adView != null)
            adView.pause();

        if (pendingOnPause != null) {
            pendingOnPause.run();
            pendingOnPause = null;
        }
        // Rewarded video ad support
        if (rewardedAdHolder != null && rewardedAdHolder.rewardedAd != null) {
            rewardedAdHolder.rewardedAd.pause(this);
        }
        clearRewardCallbacks();
    }

    /**
     * Acts only on a result for a request this activity started, and clears the flag first so a
     * new request can follow. Only the first result is examined. A denial counts as
     * never-ask-again when the rationale state is false now and was also false before the request.
     * An empty result array is reported as a plain denial.
     */
    @Override
    @TargetApi(23)
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        if (!permissionRequested)
            return;

        permissionRequested = false;

        PermissionCallback callback = permissionCallback;
        if (callback == null)
            return;

        if (grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                callback.onGranted();
            } else {
                boolean neverAskAgain = !shouldShowRequestPermissionRationale(permissions[0]) &&
                        shouldShowRequestPermissionRationale(permissions[0]) == showPermissionRationale;

                callback.onDenied(neverAskAgain);
            }
        } else {
            callback.onDenied(false);
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        dismissDialogFragments();
    }

    @Override
    public void onResume() {
        super.onResume();

        // With custom navigation bars, the bars are hidden in sticky immersive mode. Otherwise the
        // immersive-sticky and hide-navigation bits are removed if set; subtracting a bit that is
        // set equals clearing it. The layout flags are added back only when the custom wrapper
        // layout is installed. Example: IMMERSIVE_STICKY|HIDE_NAVIGATION|FULLSCREEN becomes
        // FULLSCREEN.
        View decorView = getWindow().getDecorView();
        if (shouldUseClNavigationBars()) {
            // Hide both the navigation bar and the status bar.
            decorView.setSystemUiVisibility( View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else {
            int option = decorView.getSystemUiVisibility();
            if ((option & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0)
                option -= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            if ((option & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0)
                option -= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

            // For the custom navigation bar layout
            if (currentLayoutId == R.layout.activity_cl_base) {
                option |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
                option |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            }
            getWindow().getDecorView().setSystemUiVisibility(option);
        }

        resumed = true;

        // The banner resumes, then is destroyed and dropped at once if pro features became usable
        // while the activity was away.
        if (adView != null) {
            adView.resume();
            if (ProUtil.canUseProFeatures()) {
                adView.destroy();
                adView = null;
            }
        }
        // Rewarded video ad support
        if (rewardedAdHolder != null && rewardedAdHolder.rewardedAd != null) {
            rewardedAdHolder.rewardedAd.resume(this);
        }
        // When BackupManager reports backups enabled, the overlay is created if needed, its
        // AdStats callback registered and its rows rebuilt, the same steps as setupNavBar.
        if (BackupManager.isBackupEnabled()) {
            addNavBarLayout();
            registerNavBarCallback();
            refreshNavBarButtons();
        }
    }

    /**
     * resumed drops here, so dialogs and back presses are skipped once state is saved.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        resumed = false;
    }

    /**
     * resumed is set in onStart as well as onResume. GDPR setup runs on every start, and the
     * FlurryAnalytics and UnoUtil start hooks pair with the stop hooks in onStop.
     */
    @Override
    public void onStart() {
        super.onStart();

        resumed = true;
        setupGdpr(gdprCallback);

        FlurryAnalytics.onActivityStart(this);
        UnoUtil.onStart();
    }

    /**
     * On every stop this clears resumed, ends the analytics hooks and releases MemoryMonitor.
     */
    @Override
    public void onStop() {
        super.onStop();

        resumed = false;

        FlurryAnalytics.onActivityStop(this);
        UnoUtil.onStop();

        MemoryMonitor.release();
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    /**
     * True only while resumed and not finishing; both rewarded-ad dialog methods require this.
     */
    public boolean isActiveForAds() {
        return resumed && !isFinishing();
    }

    public boolean isFinishingOrDestroyed() {
        return isFinishing() || isDestroyed();
    }

    public boolean isAdShown() {
        return adShown;
    }

    /**
     * Without a billing manager every SKU reports not purchased; the one-argument form passes a
     * null inventory.
     */
    public boolean isPurchased(String sku, Inventory inv) {
        if (iabUtil != null) {
            return iabUtil.isPurchased(sku, inv);
        }
        return false;
    }

    public boolean isPurchased(String sku) {
        return isPurchased(sku, null);
    }

    // Locked unless purchased, unlocked by a rewarded ad or covered by a subscription.
    public boolean isItemLocked(String sku) {
        // A null or empty SKU counts as unlocked.
        if (StringUtils.isNullOrEmpty(sku)) {
            return false;
        }
        return !isPurchased(sku) && !RewardedVideoRegistry.isRewarded(sku) && !IapManager.getInstance().hasActiveSubscription();
    }

    /**
     * Buys the full-version upgrade SKU through purchaseSku.
     */
    public void purchaseUpgrade(AsyncCallback user, String from) {
        purchaseSku(user, from, "upgrade2fullversion_upgrade2full");
    }

    /**
     * With a billing manager, a progress HUD is shown and the restore runs through a listener that
     * holds the HUD and the callback. Without one, a log marks the case where billing is
     * initialized but this activity's reference was dropped, and the callback receives
     * onError(null).
     */
    public void restorePurchase(AsyncCallback user, String from) {
        if (iabUtil != null) {
            ProgressHud downloadGuardHud = ProgressHud.showHud(this, null, false, 0, null);
            DownloadResultListener resultListener = new DownloadResultListener(this, downloadGuardHud, user);
            iabUtil.restorePurchases(resultListener, from);
        } else {
            if (IapManager.isInitialized()) {
                Log.w(getClass().getSimpleName(), "Instance was disposed");
            }
            if (user != null) {
                user.onError(null);
            }
        }
    }

    /**
     * Chooses what the shopping cart area shows. When a gift offer is allowed, the discount bubble
     * is tried first and then the text bubble, hiding whichever fails, and a shown bubble ends the
     * call. If no bubble is shown, the gift countdown decides. While it is active, the cart is
     * hidden and the countdown shown, and a ProgressTimerTask runs every second from now on a
     * fresh Timer, after any previous one is cancelled. Otherwise the cart shows and the countdown
     * hides. Expects the decor view to contain the cart and countdown ids.
     */
    public void startFullVersionGiftTimerIfNeed(View decorView) {
        final View shoppingCart = decorView.findViewById(R.id.btn_shopping_cart_layout);
        final View giftCountDownLayout = decorView.findViewById(R.id.full_version_gift_count_down_layout);

        if (canShowGiftOffer()) {
            // try the discount bubble first, then the text bubble
            if (showPromoBubble(decorView)) {
                return;
            }
            setPromoBubbleVisibility(decorView, false);
            if (showTextPromoBubble(decorView)) {
                return;
            }
            setTextPromoBubbleVisibility(decorView, false);
        } else {
            setTextPromoBubbleVisibility(decorView, false);
            setPromoBubbleVisibility(decorView, false);
        }

        if (isGiftCountDownActive()) {
            cancelGiftTimer();

            View textContainer = decorView.findViewById(R.id.btn_full_version_gift_count_down);
            TextView textView = textContainer.findViewById(R.id.btn_gift_count_down_text);

            shoppingCart.setVisibility(View.INVISIBLE);
            giftCountDownLayout.setVisibility(View.VISIBLE);

            TimerTask timerTask = new ProgressTimerTask(this, shoppingCart, giftCountDownLayout, textView);
            mGiftCountDownTimer = new Timer();
            mGiftCountDownTimer.schedule(timerTask, 0, 1000);
        } else {
            shoppingCart.setVisibility(View.VISIBLE);
            giftCountDownLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The visibility helpers below look a view up in the given decor view and change it only when
     * it is found. The int forms take a View visibility constant; the boolean forms map false to
     * INVISIBLE, so the view keeps its layout space.
     */
    public final void setGiftCountDownVisibility(View decorView, int visible) {
        View footer = decorView.findViewById(R.id.full_version_gift_count_down_layout);
        if (footer != null) {
            footer.setVisibility(visible);
        }
    }

    public final void setDiscountLayoutVisibility(View decorView, int visible) {
        View footer = decorView.findViewById(R.id.promote_bubble_discount_off_layout);
        if (footer != null) {
            footer.setVisibility(visible);
        }
    }

    public final void setGiftLayoutVisibilityOf(View decorView, int visible) {
        View btnShoppingCart = decorView.findViewById(R.id.btn_shopping_cart_layout);
        if (btnShoppingCart != null) {
            btnShoppingCart.setVisibility(visible);
        }
    }

    public final void setPromoBubbleVisibility(View decorView, boolean visible) {
        View footer = decorView.findViewById(R.id.promote_bubble_discount_off_layout);
        if (footer != null) {
            footer.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public final void setTextPromoBubbleVisibility(View decorView, boolean visible) {
        View footer = decorView.findViewById(R.id.text_promote_bubble_layout);
        if (footer != null) {
            footer.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Cancels and drops the promo ticker; with no timer it does nothing.
     */
    public void cancelPromoTimer() {
        if (mPromoCountDownTimer != null) {
            mPromoCountDownTimer.cancel();
            mPromoCountDownTimer = null;
        }
    }

    public void cancelGiftTimer() {
        if (mGiftCountDownTimer != null) {
            mGiftCountDownTimer.cancel();
            mGiftCountDownTimer = null;
        }
    }

    /**
     * Removes any AdStats listener, including the overlay refresh callback.
     */
    public final void clearRewardCallbacks() {
        AdStats.setListener(null);
    }

    /**
     * Only the exact remote value "true" enables the discount bubble; "TRUE", "yes" or an empty
     * value all disable it and log the reason.
     */
    public final boolean isPromoBubbleDiscountEnabled() {
        String valueStr = RemoteConfigHelper.getString2("promote_bubble_discount_off_enabled");
        if (valueStr != null && !valueStr.isEmpty()) {
            if ("true".equals(valueStr)) {
                return true;
            }
        } else {
            Log.i(getClass().getSimpleName(), "Invalid RemoteConfig.KEY_PROMOTE_BUBBLE_DISCOUNT_OFF_ENABLED value");
            return false;
        }

        Log.i(getClass().getSimpleName(), "RemoteConfig.KEY_PROMOTE_BUBBLE_DISCOUNT_OFF_ENABLED value: " + valueStr + ", disabled");
        return false;
    }

    /**
     * Parses the remote end date "yyyy/mm/dd hh:mm:ss am|pm zone" after isValidPromoDate passes.
     * Tokens are split on whitespace, and the result is parsed in the named time zone.
     * TimeZone.getTimeZone falls back to GMT for an unknown zone id. A missing token or any parse
     * error is logged and yields null.
     */
    public Date parsePromoEndDate() {
        String valuestring = RemoteConfigHelper.getString2("promote_bubble_discount_off_end_date");
        if (valuestring != null && !valuestring.isEmpty()) {
            // valuestring == yyyy/mm/dd hh:mm:ss am/pm time code
            if (!isValidPromoDate(valuestring)) {
                return null;
            }
        } else {
            Log.i(getClass().getSimpleName(), "Invalid RemoteConfig.KEY_PROMOTE_BUBBLE_DISCOUNT_OFF_END_DATE value");
            return null;
        }

        try {
            String[] split = valuestring.split("\\s+");
            String dateStr = split[0];
            String[] timeStr = split[1].split(":");
            String amPm = split[2];
            String timeZoneStr = split[3];

            // For pm, the two-digit hour gains 12, read without its leading zero: "07" becomes 19.
            if ("pm".equals(amPm.toLowerCase())) {
                int hour = 0;
                if ("0".equals(timeStr[0].substring(0, 1)))
                    hour = Integer.valueOf(timeStr[0].substring(1,2));
                else
                    hour = Integer.valueOf(timeStr[0].substring(0,2));
                hour += 12;
                timeStr[0] = String.valueOf(hour);
            }

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss");
            TimeZone serverTimeZone = TimeZone.getTimeZone(timeZoneStr);
            dateFormat.setTimeZone(serverTimeZone);

            return dateFormat.parse(dateStr + " " + timeStr[0] + ":" + timeStr[1] + ":" + timeStr[2]);
        } catch (Exception e) {
            Log.i(getClass().getSimpleName(), "Parse endSimpleDate failed");
            return null;
        }
    }

    /**
     * Requires canShowGiftOffer and a promoEndDate already set by showPromoBubble; an end time at
     * or before now is logged as expired and counts as inactive.
     */
    public boolean isPromoCountDownActive() {
        if (!canShowGiftOffer()) {
            return false;
        }
        if (promoEndDate == null) {
            return false;
        }
        try {
            Date now = Calendar.getInstance().getTime();
            if (promoEndDate.getTime() - now.getTime() <= 0) {
                String formattedEndDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(promoEndDate);
                Log.v(getClass().getSimpleName(), formattedEndDate + " was expired.");
                return false;
            }
            return true;
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            return false;
        }
    }

    /**
     * Buys the SKU that getPromoSku returns while the gift countdown is active.
     */
    public void purchaseFirstDayDeal(AsyncCallback user, String from) {
        purchaseSku(user, from, "first_day_deal");
    }

    /**
     * Buys whichever SKU getSubscriptionSku picks for the current mode and remote config.
     */
    public void purchaseSubscription(AsyncCallback user, String from) {
        purchaseSku(user, from, getSubscriptionSku());
    }

    /**
     * Shows a progress HUD and starts the purchase with a listener that holds the HUD, SKU, source
     * and callback; iabUtil must be set, as it is from the end of onCreate until onDestroy.
     */
    public void purchaseSku(final AsyncCallback user, final String from, String sku) {
        ProgressHud downloadGuardHud = ProgressHud.showHud(this, null, false, 0, null);
        PurchaseResultListener resultListener = new PurchaseResultListener(this, downloadGuardHud, sku, from, user);
        iabUtil.purchase(this, resultListener, sku);
    }

    /**
     * Uses remote config's monthly, quarterly and yearly values as the three SKUs.
     */
    public void purchaseForRequestCode(final AsyncCallback user, final String from, int requestCode) {
        purchaseByRequestCode(user, from, requestCode,
                RemoteConfigHelper.getMonthlyPrice(),
                RemoteConfigHelper.getQuarterlyPrice(),
                RemoteConfigHelper.getYearlyPrice());
    }

    /**
     * Does nothing unless all three SKUs are non-empty. Request code 5203 buys the monthly SKU,
     * 5204 the quarterly and 5205 the yearly; any other code is ignored. Example: code 5204 with
     * all three set buys the quarterly SKU.
     */
    public void purchaseByRequestCode(final AsyncCallback user, final String from, int requestCode,
                                       String monthlySku, String quarterlySku, String yearlySku) {
        if (monthlySku == null || monthlySku.isEmpty() ||
                quarterlySku == null || quarterlySku.isEmpty() ||
                yearlySku == null || yearlySku.isEmpty()) {
            return;
        }

        if (requestCode == 5203) {
            purchaseSku(user, from, monthlySku);
        } else if (requestCode == 5205) {
            purchaseSku(user, from, yearlySku);
        } else if (requestCode == 5204) {
            purchaseSku(user, from, quarterlySku);
        }
    }

    /**
     * Bundle builds go to the activation dialog when they are not activated, or activated but not
     * verified. After that, billing must be initialized, non-null and without a subscription, else
     * the call is logged and ignored. showUpgradeOrSubscriptionDialog then picks the dialog.
     */
    public void showPurchaseFlow(ContentTypeFragment.ContentType contentType, AsyncCallback user, String from, String projectId) {
        if (!AccountState.isBundleBuild() || AccountState.isActivated()) {
            if (AccountState.isBundleBuild() && !AccountState.isActivationVerified()) {
                showActivationDialog(user);
                return;
            }
        } else {
            showActivationDialog(user);
            return;
        }

        if (!IapManager.isInitialized() || IapManager.getInstance() == null || IapManager.getInstance().hasActiveSubscription()) {
            Log.w(getClass().getSimpleName(), "Unexpected criteria.");
            return;
        }

        showUpgradeOrSubscriptionDialog(contentType, user, from, projectId);
    }

    /**
     * With a null callback no cancel listener is attached.
     */
    public final void attachCancelListener(BaseOptionsDialog dialog, final AsyncCallback user) {
        if (user != null) {
            dialog.setOnCancelListener(new DownloadCancelListener(this, user));
        }
    }

    /**
     * Works like the upgrade dialog but for subscriptions: it carries the source and project id,
     * logs "show_SubscriptionDialog" with from_what, and is shown with a null tag.
     */
    public final void showSubscriptionDialog(final AsyncCallback user, final String from, String projectId) {
        SubscriptionDialog dialog = new SubscriptionDialog();
        dialog.setSource(from);
        dialog.setProductId(projectId);
        dialog.setClickListener(new SubscriptionDialogListener(this, from, user));

        Map<String, String> params = new HashMap<String, String>();
        params.put("from_what", from);
        FlurryAnalytics.logEventWithParams("show_SubscriptionDialog", params);

        attachCancelListener(dialog, user);
        dialog.show(getFragmentManager(), null);
    }

    /**
     * Logs "show_InterstitialFreeTrialIAPDialog", with "_policy" appended when opened from a
     * policy update. The callback is wrapped in a PurchaseCallback for cancel, so a cancel
     * listener is always attached here. adShown is reset after the dialog is shown.
     */
    public final void showInterstitialTrialDialog(AsyncCallback user, String from, boolean fromPolicyUpdate) {
        InterstitialTrialDialog dialog = new InterstitialTrialDialog();
        dialog.setScreenName(from);
        dialog.setFromPolicyUpdate(fromPolicyUpdate);
        dialog.setClickListener(new PurchaseDialogListener(this, dialog, user, fromPolicyUpdate, from));

        String eventName = "show_InterstitialFreeTrialIAPDialog";
        if (fromPolicyUpdate) {
            eventName += "_policy";
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("from_what", from);
        FlurryAnalytics.logEventWithParams(eventName, params);

        attachCancelListener(dialog, new PurchaseCallback(this, user));
        dialog.show(getFragmentManager(), null);
        adShown = false;
    }

    /**
     * Only non-activated bundle builds see the activation dialog; the other cases just log.
     */
    public void showActivationIfBundle(AsyncCallback user) {
        boolean isBundlePlatform = AccountState.isBundleBuild();

        if (isBundlePlatform) {
            if (!AccountState.isActivated()) {
                showActivationDialog(user);
            } else {
                Log.v(TAG, "Do not show activation dialog since this is ACTIVATED user.");
            }
        } else {
            Log.v(TAG, "Do not show activation dialog since this is NOT a bundle build.");
        }
    }

    public void showRestoreDialogFor(AsyncCallback user, String from) {
        showRestoreDialog(user, from);
    }

    /**
     * Shows activation without the key panel; it is skipped if the activity is not resumed.
     */
    public final void showActivationDialog(final AsyncCallback user) {
        showActivationOrAnnouncement(user, false);
    }

    /**
     * Opens the restore dialog with the upgrade SKU as the source label.
     */
    public void showUpgradeDialogFor(AsyncCallback user) {
        showRestoreDialogFor(user, "upgrade2fullversion_upgrade2full");
    }

    /**
     * Subclasses return the tags of their rewarded-ad dialogs so dismissDialogFragments can close
     * them; null means none.
     */
    public Set<String> getRewardedAdFragmentTags() {
        return null;
    }

    /**
     * Each tagged fragment is cast to DialogFragment, and a tag with no fragment is skipped.
     * Dismissal allows state loss because onRestoreInstanceState calls this.
     */
    public final void dismissDialogFragments() {
        Set<String> tags = getRewardedAdFragmentTags();
        if (tags == null || tags.isEmpty()) {
            return;
        }

        FragmentManager fragmentManager = getFragmentManager();

        for (String tag : tags) {
            DialogFragment fragment = (DialogFragment) fragmentManager.findFragmentByTag(tag);
            if (fragment != null) {
                fragment.dismissAllowingStateLoss();
            }
        }
    }

    /**
     * Moves the overlay into statsView, first detaching it from any current parent because a view
     * can have only one parent, and raises it above siblings.
     */
    public void attachNavBar(ViewGroup statsView) {
        if (mNavBarLayout != null) {
            //remove navBar first
            if (mNavBarLayout.getParent() != null) {
                ((ViewGroup) mNavBarLayout.getParent()).removeView(mNavBarLayout);
            }
            statsView.addView(mNavBarLayout);
            mNavBarLayout.bringToFront();
        }
    }

    /**
     * Empties and detaches the overlay and nulls it so addNavBarLayout builds a new one; it also
     * clears the AdStats listener.
     */
    public void removeNavBar() {
        if (mNavBarLayout != null) {
            mNavBarLayout.removeAllViews();

            if (mNavBarLayout.getParent() != null) {
                ((ViewGroup) mNavBarLayout.getParent()).removeView(mNavBarLayout);
            }
            mNavBarLayout = null; //set null to build OS NavBar again
        }
        AdStats.setListener(null);
    }

    /**
     * Records the requested layout. With custom navigation bars, both the wrapper and the
     * requested layout are inflated, the latter placed in the wrapper's cl_container, and the
     * wrapper becomes the window content. currentLayoutId then names the wrapper, so onResume
     * keeps the layout flags. Otherwise the layout is set normally.
     */
    @Override
    public void setContentView(int layoutResID) {
        contentLayoutId = layoutResID;
        if (shouldUseClNavigationBars()) {
            currentLayoutId = R.layout.activity_cl_base;
            // Create the containing layout
            View baseView;
            LayoutInflater inflater = LayoutInflater.from(this);
            baseView = inflater.inflate(R.layout.activity_cl_base, null);
            // Inflate our UI from its XML layout description
            View activityView = inflater.inflate(layoutResID, null);
            ((RelativeLayout) baseView.findViewById(R.id.cl_container)).addView(activityView);

            RemoteConfigHelper.getString2("cl_navigation_bars_style");

            // Each of the three key views gets its own listener built with this activity.
            baseView.findViewById(R.id.cl_home_key).setOnClickListener(new BackPressClickListener(this));
            baseView.findViewById(R.id.cl_app_key).setOnClickListener(new BackPressedListener(this));
            baseView.findViewById(R.id.cl_back_key).setOnClickListener(new BackClickListener(this));

            getWindow().setContentView(baseView);
        } else {
            currentLayoutId = contentLayoutId;
            super.setContentView(layoutResID);
        }
    }

    /**
     * Cart type A never opens the store page and B always does. C opens it only while billing is
     * uninitialized or pro features are usable. Example: type C with billing initialized and no
     * pro access returns false, so openStorePage falls back to the activation or upgrade dialogs.
     */
    public final boolean shouldShowStorePage() {
        boolean shouldShow = false;
        String type = getCartType();
        switch (type) {
            case "A":
                shouldShow = false;
                break;
            case "B":
                shouldShow = true;
                break;
            case "C":
                shouldShow = true;
                break;
        }
        if (!shouldShow) {
            return false;
        } else {
            if (type.equals("C")) {
                if (!IapManager.isInitialized() || ProUtil.canUseProFeatures()) {
                    return true;
                }
                else {
                    return false;
                }
            } else {
                return true;
            }
        }
    }

    /**
     * Rapid repeated clicks are ignored. The store page gets fromWhat and actionUrl extras, plus
     * isHideFullVersionPanel when shouldHideFullVersionPanel holds. Otherwise bundle builds see
     * activation and other builds the upgrade path for FHD_UHD content with no project id.
     */
    public void openStorePage(String defaultHighlightContent, String extraParam, AsyncCallback user) {
        if (TextFitUtil.isRapidClick()) {
            return;
        }
        if (shouldShowStorePage()) {
            Intent intent = new Intent(App.getAppContext(), StorePageActivity.class);
            if (shouldHideFullVersionPanel()) {
                intent.putExtra("isHideFullVersionPanel", true);
            }
            intent.putExtra("fromWhat", defaultHighlightContent);
            intent.putExtra("actionUrl", extraParam);
            startActivity(intent);
            overridePendingTransition(R.anim.page_back_enter,
                    R.anim.page_back_exit);
        } else if (AccountState.isBundleBuild()) {
            showActivationDialog(user);
        } else {
            showUpgradeOrSubscriptionDialog(ContentTypeFragment.ContentType.FHD_UHD, user, defaultHighlightContent, null);
        }
    }

    /**
     * Q mode uses the remote monthly value, falling back to RemoteConfigHelper's default monthly
     * SKU when it is empty. Otherwise the subscription_trail_day_type value picks a quarterly SKU
     * from TagContainerManager. Unknown or missing values use the
     * SKU_QUARTERLY_SUBSCRIPTION_7DAYTRIAL key.
     */
    public String getSubscriptionSku() {
        if (UpgradeMode.isQSubscribe()) {
            String monthly = RemoteConfigHelper.getMonthlyPrice();
            return (monthly != null && !monthly.isEmpty()) ? monthly : RemoteConfigHelper.getDefaultMonthlySku();
        } else {
            if ("usd_3_99".equals(RemoteConfigHelper.getString2("subscription_trail_day_type"))) {
                return TagContainerManager.getString("SKU_QUARTERLY_SUBSCRIPTION_3_99");
            } else if ("usd_8_99_2018_03".equals(RemoteConfigHelper.getString2("subscription_trail_day_type"))) {
                return TagContainerManager.getString("SKU_QUARTERLY_SUBSCRIPTION_8_99_2018_03");
            } else if ("more_trial_days".equals(RemoteConfigHelper.getString2("subscription_trail_day_type"))) {
                return TagContainerManager.getString("SKU_QUARTERLY_SUBSCRIPTION_14DAYTRIAL");
            } else {
                return TagContainerManager.getString("SKU_QUARTERLY_SUBSCRIPTION_7DAYTRIAL");
            }
        }
    }

    /**
     * Requests account access through PermissionHelper with a callback that carries the user and
     * the source.
     */
    public final void requestAccountsPermission(AsyncCallback user, String from) {
        PermissionCallback callback = new AccountsPermissionCallback(this, user, from);

        PermissionHelper.requestPermission(this, callback, AppPermission.GET_ACCOUNTS);
    }

    /**
     * Fills lock states in place. Null or empty keys become LOCK, and with an active subscription
     * every other key becomes UNLOCK_SUBSCRIBING. The rest go to the billing manager together, or
     * become LOCK when it is absent. Example: keys "", "a" and "b" without a subscription leave ""
     * as LOCK and pass "a" and "b" to fillLockStates. Replacing values of existing keys while
     * iterating keySet does not change the map's structure, so the loop does not fail.
     */
    public void applyLockStates(HashMap<String, LockableItem.LockState> targetsToFill) {
        ArrayList<String> purchaseSkusWithTarget = new ArrayList<>();
        final boolean subscribing = IapManager.getInstance().hasActiveSubscription();

        for (String sku : targetsToFill.keySet()) {
            if (sku == null || StringUtils.isNullOrEmpty(sku)) {
                targetsToFill.put(sku, LockableItem.LockState.LOCK);
            } else if (subscribing) {
                targetsToFill.put(sku, LockableItem.LockState.UNLOCK_SUBSCRIBING);
            } else {
                purchaseSkusWithTarget.add(sku);
            }
        }

        if (purchaseSkusWithTarget.size() == 0) {
            return;
        }

        IapManager billingManager = iabUtil;
        if (billingManager == null) {
            for (String sku : purchaseSkusWithTarget) {
                targetsToFill.put(sku, LockableItem.LockState.LOCK);
            }
        } else {
            billingManager.fillLockStates(targetsToFill, purchaseSkusWithTarget);
        }
    }

    public boolean hasFragmentByTag(String tag) {
        return findFragment(tag) != null;
    }

    /**
     * Returns null when there is no fragment manager or no fragment with the tag.
     */
    public Fragment findFragment(String tag) {
        Fragment fragment;
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            fragment = fragmentManager.findFragmentByTag(tag);
        } else {
            fragment = null;
        }

        return fragment;
    }

    /**
     * Removes the tagged fragment with a plain commit, so this must run before state is saved;
     * after that, commit throws IllegalStateException.
     */
    public void dismissFragmentByTag(String tag) {
        if (hasFragmentByTag(tag)) {
            FragmentManager fragmentManager = getFragmentManager();
            if(fragmentManager != null) {
                Fragment fragment = findFragment(tag);
                fragmentManager.beginTransaction().remove(fragment).commit();
            }
        }
    }

    /**
     * Creates a fresh right-aligned green text view and stores it on the stats object. The view is
     * added and filled only when the overlay exists; -2 is WRAP_CONTENT for both dimensions.
     */
    public final void initOsArchView(AdStats.OsArchStats stats) {
        stats.textView = new TextView(this);
        stats.textView.setGravity(Gravity.RIGHT);
        stats.textView.setTextColor(Color.GREEN);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
        if (mNavBarLayout != null) {
            mNavBarLayout.addView(stats.textView, params);
            stats.display();
        }
    }

    /**
     * Same as initOsArchView, but yellow and for an ad counter.
     */
    public final void initAdCounterView(AdStats.AdCounter counter) {
        counter.textView = new TextView(this);
        counter.textView.setGravity(Gravity.RIGHT);
        counter.textView.setTextColor(Color.YELLOW);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
        if (mNavBarLayout != null) {
            mNavBarLayout.addView(counter.textView, params);
            counter.display();
        }
    }

    /**
     * Creates the overlay once, as a vertical right-aligned layout that fills android.R.id.content
     * (-1 is MATCH_PARENT) and is brought to the front.
     */
    public final void addNavBarLayout() {
        if (mNavBarLayout == null) {
            mNavBarLayout = new LinearLayout(this);
            mNavBarLayout.setOrientation(LinearLayout.VERTICAL);
            mNavBarLayout.setGravity(Gravity.RIGHT);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -1);
            FrameLayout frameLayout = findViewById(android.R.id.content);
            frameLayout.addView(mNavBarLayout, params);
            mNavBarLayout.bringToFront();
        }
    }

    /**
     * Replaces the AdStats listener with a callback bound to this activity.
     */
    public final void registerNavBarCallback() {
        AdStats.setListener(new FragmentRefreshCallback(this));
    }

    public void setupNavBar() {
        addNavBarLayout();
        registerNavBarCallback();
        refreshNavBarButtons();
    }

    /**
     * Stamps the event with this page's rewarded unit id, which may be null, before posting it.
     */
    public final void postStatsEvent(AdStats.StatsEvent.EventType event) {
        AdStats.StatsEvent e = new AdStats.StatsEvent();
        e.adId = getRewardedAdUnitId();
        e.type = event;
        AdStats.post(e);
    }

    /**
     * Gets or creates the registry's holder for this page's unit id, passing the application
     * context; pages without a unit id are skipped.
     */
    public final void initRewardedAd() {
        if (!hasRewardedAdId()) {
            return;
        }

        String rewardedUnitId = getRewardedAdUnitId();
        rewardedAdHolder = RewardedVideoRegistry.getOrCreateAd(rewardedUnitId, getApplicationContext());
        Log.d("RewardedAd", "init rewarded video unit id : " + rewardedUnitId);
    }

    /**
     * Ready means a holder exists, no load is pending, the ad reports loaded, and the holder's
     * rewarded flag is set.
     */
    public final boolean isRewardedAdReady() {
        return rewardedAdHolder != null && !rewardedAdHolder.pending && rewardedAdHolder.rewardedAd.isLoaded() && rewardedAdHolder.rewarded;
    }

    public final boolean hasRewardedAdId() {
        return getRewardedAdUnitId() != null;
    }

    /**
     * A gift offer needs no active subscription, a non-bundle build, an enabled IAP upgrade, and a
     * parsed promo end date still in the future.
     */
    public final boolean canShowGiftOffer() {
        // if pro or premium, should not show the gift countdown time.
        if (IapManager.isInitialized() && IapManager.getInstance().hasActiveSubscription()) {
            return false;
        }
        if (AccountState.isBundleBuild()) {
            return false;
        }
        return isPromoValid(true);
    }

    /**
     * Maps the remote discount value 30, 40 or 50 to its bubble drawable name, and any other
     * number to null. A non-numeric value throws NumberFormatException from Integer.valueOf. With
     * no discount value, a non-empty promote_bubble_text selects "promote_bubble2", which
     * showPromoBubble shows as text without a countdown.
     */
    public final String getPromoBubbleDiscountOffKey() {
        String valueStr = RemoteConfigHelper.getString2("promote_bubble_discount_off_value");
        if (valueStr != null && !valueStr.isEmpty()) {
            int value = Integer.valueOf(valueStr);
            switch (value) {
                case 30:
                    return "promote_bubble_30_off";
                case 40:
                    return "promote_bubble_40_off";
                case 50:
                    return "promote_bubble_50_off";
            }
            return null;
        } else {
            valueStr = RemoteConfigHelper.getString2("promote_bubble_text");
            if (valueStr != null && !valueStr.isEmpty()) {
                return "promote_bubble2";
            } else {
                Log.i(getClass().getSimpleName(), "Unexpected RemoteConfig.KEY_PROMOTE_BUBBLE_DISCOUNT_OFF_VALUE/RemoteConfig.KEY_PROMOTE_BUBBLE_TEXT.");
                return null;
            }
        }
    }

    /**
     * Passing false skips the date check; otherwise the end date is parsed afresh from remote
     * config on each call.
     */
    public boolean isPromoValid(boolean shouldCheckDate) {
        if (!IapManager.isIapUpgradeEnabled())
            return false;
        if (!shouldCheckDate) {
            return true;
        }
        Date endDate = parsePromoEndDate();
        if (endDate == null)
            return false;

        if (isDateExpired(endDate)) {
            return false;
        }

        return true;
    }

    /**
     * null counts as expired, and an end time equal to now is already expired.
     */
    public final boolean isDateExpired(Date time) {
        if (time == null) {
            return true;
        }

        Date now = Calendar.getInstance().getTime();
        long diff = time.getTime() - now.getTime();
        if (diff <= 0) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String formattedEndDate = dateFormat.format(time);
            Log.i(this.getClass().getSimpleName(), formattedEndDate + " was expired.");
            return true;
        }
        return false;
    }

    /**
     * Active only when the user is not subscribed, the stored gift status is on, billing is
     * initialized, pro features are unavailable, and a stored start time leaves time remaining.
     * Showing either promo bubble turns the stored gift status off, so the countdown stays
     * inactive afterwards.
     */
    public boolean isGiftCountDownActive() {
        if (UpgradeMode.isSubscribed()) {
            return false;
        }
        if (!SettingsStore.getFullVersionGiftStatus(this)) {
            return false;
        }

        long startTime = SettingsStore.getFullVersionGiftCountDownStartTimeV2(this);
        long remaining = getRemainingGiftMillis();

        return IapManager.isInitialized() && !ProUtil.canUseProFeatures() && startTime > 0 && remaining > 0;
    }

    /**
     * Gives the time left in a one-day window from the stored start. Example: a start 2 hours ago
     * leaves 86,400,000 - 7,200,000 = 79,200,000 ms. A zero start, a start in the future, or one
     * over a day old all give 0.
     */
    public final long getRemainingGiftMillis() {
        long startTime = SettingsStore.getFullVersionGiftCountDownStartTimeV2(this);
        if ((startTime != 0) && (System.currentTimeMillis() >= startTime)) {
            long duration = 86400000L; // one day
            long diff = System.currentTimeMillis() - startTime;

            return Math.max(0, duration - diff);
        }

        return 0;
    }

    public String getPromoSku() {
        if (isGiftCountDownActive()) {
            return "first_day_deal";
        }
        return "upgrade2fullversion_upgrade2full";
    }

    /**
     * An unknown, null or empty remote value falls back to "B".
     */
    public String getCartType() {
        String type = RemoteConfigHelper.getString2("click_shopping_cart_type");
        if (StringUtils.isNullOrEmpty(type)) {
            return "B";
        }
        switch (type) {
            case "A":
            case "B":
            case "C":
                return type;
            default:
                return "B";
        }
    }

    /**
     * Ignored during an active subscription. Otherwise one of three tasks is posted through
     * App.post, picked by account-hold state, then grace period, then the normal upgrade task.
     * Only the normal task receives from and isTrial.
     */
    public final void dispatchPurchaseFlow(ContentTypeFragment.ContentType contentType, AsyncCallback user, String from, String projectId, boolean isTrial) {
        if (IapManager.getInstance().hasActiveSubscription()) {
            return;
        }

        if (AccountHoldUtil.isAccountOnHold()) {
            App.post(new ActivityLoader(this, user));
        } else if (AccountHoldUtil.isInGracePeriod()) {
            App.post(new ActivityUnloader(this, user));
        } else {
            App.post(new ShowUpgradeTask(this, user, from, isTrial));
        }
    }

    /**
     * Compares the purchased SKU with the remote monthly, quarterly and yearly values to record
     * the subscriber period and price. Any other SKU marks the user as an IAP user without a
     * period or price. User properties are refreshed in every case. Example: buying the yearly
     * value sets ACTIVE_SUBSCRIBERS, YEARLY and that SKU's price.
     */
    public final void applySubscriptionPurchase(String sku) {
        String monthlySku = RemoteConfigHelper.getMonthlyPrice();
        String quarterlySku = RemoteConfigHelper.getQuarterlyPrice();
        String yearlySku = RemoteConfigHelper.getYearlyPrice();
        String price = IapManager.getInstance().getSkuDetailPrice(sku);
        if (monthlySku != null && monthlySku.equals(sku)) {
            App.setUserType(IapManager.UserType.ACTIVE_SUBSCRIBERS.getValue());
            App.setSubscriptionPeriod(IapManager.Period.MONTHLY.getValue());
            App.setSubscriptionPrice(price);
        } else if (quarterlySku != null && quarterlySku.equals(sku)) {
            App.setUserType(IapManager.UserType.ACTIVE_SUBSCRIBERS.getValue());
            App.setSubscriptionPeriod(IapManager.Period.QUARTERLY.getValue());
            App.setSubscriptionPrice(price);
        } else if (yearlySku != null && yearlySku.equals(sku)) {
            App.setUserType(IapManager.UserType.ACTIVE_SUBSCRIBERS.getValue());
            App.setSubscriptionPeriod(IapManager.Period.YEARLY.getValue());
            App.setSubscriptionPrice(price);
        } else {
            App.setUserType(IapManager.UserType.IAP_USERS.getValue());
        }
        UserPropertyManager.getInstance().updateUserProperties();
    }

    /**
     * Returns null for no end date or an error, and an empty string once the end has passed. Hours
     * are not wrapped at 24, so 90,061,000 ms left gives "25:01:01". Without isBundle the colons
     * become spaces, giving "25 01 01".
     */
    public final String formatCountDown(boolean isBundle) {
        if (promoEndDate == null) {
            return null;
        }
        long diff;
        try {
            Date now = Calendar.getInstance().getTime();
            diff = promoEndDate.getTime() - now.getTime();
            if (diff <= 0) {
                return "";
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            return null;
        }

        long second = TimeUnit.MILLISECONDS.toSeconds(diff) % 60;
        long minute = TimeUnit.MILLISECONDS.toMinutes(diff) % 60;
        long hour = TimeUnit.MILLISECONDS.toHours(diff);
        String countDownString = String.format("%02d:%02d:%02d", hour, minute, second);
        countDownString.replace(":", " : ");

        if (!isBundle) {
            countDownString = countDownString.replace(":", " ");
        }

        return countDownString;
    }

    /**
     * Builds the store_count_down text from the gift time left. More than one hour uses hours,
     * minutes and seconds; otherwise minutes and seconds. Colons are padded to " : ", then turned
     * into spaces when isBundle is false. The time part is located with indexOf and enlarged to
     * the gift_count_down_time_code_text size.
     */
    public final SpannableString buildCountDownText(boolean isBundle) {
        long remaining = getRemainingGiftMillis();
        //Format to hh:mm:ss, if remaining time less than 1 hour then format to mm:ss.
        boolean hasHours = remaining > DateUtils.HOUR_IN_MILLIS;
        String countDown;
        if (hasHours) {
            countDown = StringUtils.formatHoursMinutesSeconds(remaining);
        } else {
            countDown = StringUtils.formatMinutesSeconds(remaining);
        }
        countDown = countDown.replace(":", " : ");
        if (!isBundle) {
            countDown = countDown.replace(":", " ");
        }
        String text = getString(R.string.store_count_down, countDown);

        SpannableString sbText = new SpannableString(text);
        int timeSize = (int) getResources().getDimension(R.dimen.gift_count_down_time_code_text);
        int timeIndex = text.indexOf(countDown);
        sbText.setSpan(new AbsoluteSizeSpan(timeSize), timeIndex, timeIndex + countDown.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return sbText;
    }

    /**
     * Shows the text bubble when promote_bubble_text is non-empty and both its layout and its text
     * view exist. The cart then shows, the gift countdown hides, and the stored gift status is
     * turned off. Otherwise it returns false without touching any views.
     */
    public final boolean showTextPromoBubble(View decorView) {
        String text = RemoteConfigHelper.getString2("promote_bubble_text");
        if (text != null && !text.isEmpty()) {
            View promoBubbleLayout = decorView.findViewById(R.id.text_promote_bubble_layout);
            if (promoBubbleLayout != null) {
                TextView promoBubbleTextView = decorView.findViewById(R.id.promoteBubble);
                if (promoBubbleTextView != null) {
                    setGiftLayoutVisibilityOf(decorView, View.VISIBLE);
                    setGiftCountDownVisibility(decorView, View.INVISIBLE);
                    promoBubbleLayout.setVisibility(View.VISIBLE);
                    promoBubbleTextView.setText(text);
                    SettingsStore.setFullVersionGiftStatus(this, false);

                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Each guard returns false before any visibility changes: the disabled flag, a missing layout
     * or text view, no key, no drawable, a missing or expired end date, or empty text. Countdown
     * bubbles start with the formatted time. The "promote_bubble2" key shows the remote text and
     * adds a layout listener that gets the background. On success the cart and discount layout
     * show, the gift countdown hides, a one-second DelayedTextTask replaces any earlier promo
     * timer, and the stored gift status is turned off.
     */
    public final boolean showPromoBubble(View decorView) {
        if (!isPromoBubbleDiscountEnabled()) {
            return false;
        }
        if (decorView.findViewById(R.id.promote_bubble_discount_off_layout) == null) {
            Log.i(this.getClass().getSimpleName(), "Cannot find view with id R.id.promote_bubble_discount_off_layout.");
            return false;
        }

        final TextView promoBubbleDiscountOffTextView = decorView.findViewById(R.id.promote_bubble_discount_off_text);
        if (promoBubbleDiscountOffTextView == null) {
            Log.i(this.getClass().getSimpleName(), "Cannot find view with id R.id.promote_bubble_discount_off_text.");
            return false;
        }

        String remoteConfigPromoteBubbleKey = getPromoBubbleDiscountOffKey();
        if (remoteConfigPromoteBubbleKey == null) {
            return false;
        }

        int textBackgroundID = TextFitUtil.getDrawableResId(remoteConfigPromoteBubbleKey);
        if (textBackgroundID == 0) {
            Log.i(this.getClass().getSimpleName(), "Cannot find drawable with id: " + remoteConfigPromoteBubbleKey);
            return false;
        }
        Drawable textBackground = getResources().getDrawable(textBackgroundID);

        // promoEndDate is stored before the expiry check, and formatCountDown then reads this
        // value.
        promoEndDate = parsePromoEndDate();
        if (promoEndDate == null) {
            Log.i(this.getClass().getSimpleName(), "mPromoteBubbleDiscountOffEndDate is null");
            return false;
        }

        // If promoEndDate is expired, then do not show promo bubble
        if (isDateExpired(promoEndDate)) {
            return false;
        }

        final boolean enableCountDown = !"promote_bubble2".equals(remoteConfigPromoteBubbleKey);
        final String text;
        if (enableCountDown) {
            text = formatCountDown(true);
            if (text == null || text.isEmpty()) {
                return false;
            }
        } else {
            text = RemoteConfigHelper.getString2("promote_bubble_text");
            if (text == null || text.isEmpty()) {
                return false;
            }
            if (promoBubbleDiscountOffTextView.getViewTreeObserver().isAlive()) {
                final Drawable drawable = textBackground;
                promoBubbleDiscountOffTextView.getViewTreeObserver().addOnGlobalLayoutListener(new TextIconLayoutListener(this, promoBubbleDiscountOffTextView, drawable));
            }
        }

        promoBubbleDiscountOffTextView.setBackground(textBackground);
        promoBubbleDiscountOffTextView.setText(text);

        setGiftLayoutVisibilityOf(decorView, View.VISIBLE);
        setDiscountLayoutVisibility(decorView, View.VISIBLE);
        setGiftCountDownVisibility(decorView, View.INVISIBLE);

        final boolean needsCountDown = enableCountDown;
        DelayedTextTask timerTask = new DelayedTextTask(this, decorView, needsCountDown, promoBubbleDiscountOffTextView, text);
        //  Make sure first countdown timer is not running
        cancelPromoTimer();
        mPromoCountDownTimer = new Timer();
        mPromoCountDownTimer.schedule(timerTask, 0, 1000);
        SettingsStore.setFullVersionGiftStatus(this, false);

        return true;
    }

    /**
     * Handles one request at a time: a call while another is outstanding is dropped. The rationale
     * state of the first permission is sampled before asking. Only permissions not yet granted are
     * requested, under a request code from PermissionHelper.
     */
    @Override
    @TargetApi(23)
    public void requestAppPermissions(AppPermission[] permissions, PermissionCallback callback) {
        if (permissionRequested) {
            return;
        }
        permissionRequested = true;
        showPermissionRationale = shouldShowRequestPermissionRationale(permissions[0].getPermission());
        permissionCallback = callback;

        List<String> missingPermissions = new ArrayList<>();
        for (AppPermission permission : permissions) {
            if (checkSelfPermission(permission.getPermission()) != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(permission.getPermission());
            }
        }
        // With every permission already granted there is nothing to ask: the granted path runs.
        if (missingPermissions.isEmpty()) {
            permissionRequested = false;
            callback.onGranted();
            return;
        }
        requestPermissions(missingPermissions.toArray(new String[missingPermissions.size()]),
                PermissionHelper.getRequestCode(permissions));
    }

    /**
     * Runs only when the page has a unit id, premium content is allowed, the network is up and the
     * activity is active. If the ad is not ready, it starts a load and returns without a dialog or
     * any callback. The dialog's three buttons get the reward, dismiss and close listeners, and a
     * "Show" analytics event is sent with the feature.
     */
    public void showRewardedAdDialog(String title, String feature, Runnable onDialogClosed, Runnable onRewarded, Runnable onAdDismissed) {
        if (!hasRewardedAdId()) {
            Log.e("RewardedAd", "Please enable rewarded video ads in this page. Refer to method getThisRewardedVideoAdId");
            return;
        }
        if (!SettingsStore.getShowPremiumContent(App.getAppContext(), true)) {
            Log.d("RewardedAd", "Setting is disable ShowPremiumContent, not show rewarded Video");
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            Log.d("RewardedAd", "Network is invalid,not show rewarded ad");
            return;
        }
        if (!isActiveForAds()) {
            Log.d("RewardedAd", "Activity is not active,not show rewarded ad");
            return;
        }
        if (!isRewardedAdReady()) {
            loadRewardedAd();
            return;
        }

        RewardedAdDialog dialog = new RewardedAdDialog();
        dialog.setSubtitle(feature);
        dialog.setTitle(title);
        dialog.setDescription(getString(R.string.IAP_rewarded_ads_dialog_content));
        dialog.setClickListeners(new RewardedAdClickListener2(this, onRewarded, onAdDismissed, dialog, feature),
                new DismissDialogListener(this, dialog),
                new DismissThenRunListener(this, dialog, onDialogClosed));
        dialog.show(getFragmentManager(), "RewardedDialog");
        Analytics.sendEvent("RewardedAd", "Show", feature);
    }

    /**
     * Unlike the five-argument form, onNotShown runs when any guard after the unit id check fails.
     * A not-ready ad only starts a load, and the dialog is still shown. Bundle builds hide the
     * purchase option. The cancel listener is set after show, and onNotShown is also passed to the
     * reward and cancel-button listeners.
     */
    public void showRewardedAdDialog(String title, String feature, Runnable onDialogClosed, Runnable onRewarded, Runnable onAdDismissed, Runnable onNotShown) {
        if (!hasRewardedAdId()) {
            Log.e("RewardedAd", "Please enable rewarded video ads in this page. Refer to method getThisRewardedVideoAdId");
            return;
        }
        if (!SettingsStore.getShowPremiumContent(App.getAppContext(), true)) {
            if (onNotShown != null) {
                onNotShown.run();
            }
            Log.d("RewardedAd", "Setting is disable ShowPremiumContent, not load rewarded Video");
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            if (onNotShown != null) {
                onNotShown.run();
            }
            Log.d("RewardedAd", "Network is invalid,not show rewarded ad");
            return;
        }
        if (!isActiveForAds()) {
            if (onNotShown != null) {
                onNotShown.run();
            }
            Log.d("RewardedAd", "Activity is not active,not show rewarded ad");
            return;
        }
        if (!isRewardedAdReady()) {
            loadRewardedAd();
        }

        RewardedAdDialog dialog = new RewardedAdDialog();
        dialog.setSubtitle(feature);
        dialog.setTitle(title);
        if (AccountState.isBundleBuild()) {
            dialog.setPurchaseHidden(true);
        }
        dialog.setDescription(getString(R.string.IAP_rewarded_ads_dialog_content_for_feature));
        dialog.setClickListeners(new RewardedAdClickListener(this, onRewarded, onAdDismissed, dialog, onNotShown, feature),
                new DialogCancelClickListener(this, dialog, onNotShown),
                new DialogDismissClickListener(this, dialog, onDialogClosed));
        dialog.show(getFragmentManager(), "RewardedDialog");
        dialog.setOnCancelListener(new DialogCancelListener(this, onNotShown));
        Analytics.sendEvent("RewardedAd", "Show", feature);
    }

    /**
     * Counts the accounts of type "com.google" from the "account" service, which is
     * AccountManager. With none or one, the restore runs straight away through a
     * ProjectLoadCallback. With two or more, a warning dialog offers See FAQ and Restore anyway
     * buttons plus a dismiss listener for the callback.
     */
    public final void checkAccountsAndRestore(AsyncCallback user, String from) {
        Account[] accounts = ((AccountManager) getSystemService("account")).getAccounts();
        int googleAccountCount = 0;
        for (Account account : accounts) {
            if (account.type.equals("com.google")) {
                googleAccountCount++;
            }
        }
        if (googleAccountCount < 2) {
            restorePurchase(new ProjectLoadCallback(this, user, from), from);
        } else {
            ConfirmDialog dialog = new ConfirmDialog();
            dialog.setTitle(getString(R.string.app_name));
            dialog.setContent(getString(R.string.warning_multi_account));
            dialog.setButtonTextRes(R.string.See_FAQ, R.string.Restore_anyway, null, null);
            dialog.setButtons(new RestorePurchaseListener(this, user, dialog),
                    new PurchaseClickListener(this, user, from, dialog),
                    null,
                    new PurchaseDismissListener(this, user));
            dialog.show(getFragmentManager(), null);
        }
    }
}
