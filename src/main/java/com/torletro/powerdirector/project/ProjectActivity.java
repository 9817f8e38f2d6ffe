/*
 * Runs the project list screen. onCreate builds two ad panel presenters, wires the header buttons
 * through ClickHandlers, reads the ad queue settings, registers a network callback and event bus
 * subscribers, then starts project loading and analytics reports. onResume checks the storage
 * permission. Once permission is granted, loadProjectsAndAds refreshes the list through
 * ProjectManager, whose callback reaches onUpdate(List) and is posted to the UI thread. Native ads
 * in both panels are started by showUpgradeDialogFor from the shared adQueue; their timers are
 * cancelled in onPause and by releasePanels. The static run and accessor methods let the separate
 * listener and runnable classes reach this activity's fields and steps.
 */
package com.torletro.powerdirector.project;

import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import ad.facebook.BannerCache;
import ad.facebook.ManagedAd;
import ad.facebook.RewardedVideoRegistry;
import ad.projectlist.EmptyProjectAdPanel;
import ad.projectlist.ProjectListPanel;
import ad.projectlist.ProjectPanel;
import app.account.AccountState;
import app.cloud.api.net.NetworkUtils;
import app.cloud.drive.upload.DriveManager;
import app.cloud.drive.upload.ProjectImportTask;
import app.cloud.drive.upload.SignInManager;
import app.config.FirebaseConfigSource;
import app.config.RemoteConfigHelper;
import app.device.ChromebookDetector;
import app.diagnostics.FileUtils;
import app.diagnostics.StringUtils;
import app.diagnostics.permission.AppPermission;
import app.diagnostics.permission.PermissionCallback;
import app.diagnostics.permission.PermissionHelper;
import app.editor.BaseActivity;
import app.editor.EventBus;
import app.editor.UpgradeMode;
import app.iap.AccountHoldUtil;
import app.iap.AdPreloader;
import app.iap.FlurryAnalytics;
import app.iap.AppLogger;
import app.iap.IapManager;
import app.iap.DeviceCapabilityManager;
import app.iap.ProUtil;
import app.network.NetworkManager;
import app.network.cache.CacheStore;
import app.project.ui.AppUpdateSuccessListener;
import app.project.ui.CancelClickListener;
import app.project.ui.ClipInfo;
import app.project.ui.DialogDismissListener;
import app.project.ui.DismissClickListener;
import app.project.ui.DownloadProgressCallback;
import app.project.ui.MusicBundleExtractTask;
import app.project.ui.NoOpRunnable;
import app.project.ui.PanelEventListener;
import app.project.ui.ProjectDeleteDialogListener;
import app.project.ui.ProjectDiscardDismissListener;
import app.project.ui.ProjectDismissFinishListener;
import app.project.ui.ProjectDismissListener;
import app.project.ui.ProjectHelpClickListener;
import app.project.ui.ProjectInfo;
import app.project.ui.ProjectListCallback;
import app.project.ui.ProjectLoadRunnable;
import app.project.ui.ProjectLogoVisibilityListener;
import app.project.ui.ProjectManager;
import app.project.ui.ProjectTaskCallback2;
import app.project.ui.ProjectNoticeClickListener;
import app.project.ui.ProjectNotificationRunnable;
import app.project.ui.ProjectRefreshRunnable;
import app.project.ui.ProjectReloadRunnable;
import app.project.ui.ProjectShoppingCartClickListener;
import app.project.ui.ProjectSyncRunnable;
import app.project.ui.ProjectTaskCallback;
import app.project.ui.ProjectTutorialClickListener;
import app.project.ui.ProjectUpdateSuccessListener;
import app.project.ui.ProjectVideoListClickListener;
import app.project.ui.ProjectActionCallback;
import app.project.ui.ProjectProgressCallback;
import app.project.ui.ProjectRestoreCallback;
import app.project.ui.ShowAdsRunnable;
import app.project.ui.StoragePermissionCallback;
import app.project.ui.StoragePermissionRequestListener;
import app.project.ui.AppUpdateSuccessListener;
import app.project.ui.backup.BackupManager;
import app.stats.log.AdStats;
import app.tagmanager.TagContainerManager;
import app.ui.dialog.AdProgressDialog;
import app.ui.dialog.ConfirmDialog;
import app.ui.dialog.ContentTypeFragment;
import app.ui.dialog.LeaveAppDialog;
import app.ui.dialog.RemindPermissionDialog;
import app.ui.dialog.ResumePausedSubscriptionDialog;
import app.util.FragmentHelper;
import app.util.SettingsStore;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.EditorActivity;
import com.torletro.powerdirector.splash.SplashActivity;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Also a NetworkManager.Callback: it adds itself in initAppUpdateAndViews and removes itself in
 * onDestroy. Each onUpdate() callback repaints the notification icon on the UI thread.
 */
public class ProjectActivity extends BaseActivity implements NetworkManager.Callback {
    public static final String TAG = "ProjectActivity";
    /**
     * Two-thread pool that startProjectLoadingThreads replaces on each call and onPause shuts down
     * and nulls. Code reaching it through getIoExecutor can see null between a pause and the next
     * load.
     */
    public ExecutorService ioExecutor;
    /**
     * Created in onCreate only when checkAppUpdate is true; checkAppUpdateInfo reads it and is
     * called from onResume under the same flag.
     */
    public AppUpdateManager appUpdateManager;
    public AdProgressDialog progressDialog;
    /**
     * Panel shown for an empty project list; created as an EmptyProjectAdPanel and cast to that
     * type wherever a panel-specific call is needed.
     */
    public ProjectPanel helpPanelPresenter;
    /**
     * Panel shown for a non-empty list; created as a ProjectListPanel and cast to that type for
     * its ad timer, scroll and hot key calls.
     */
    public ProjectPanel adPanelPresenter;
    /**
     * Becomes true once showUpgradeDialogFor starts a native ad load, and nothing here resets it.
     * While it is false, that method also preloads the leave-app banner, and its value is passed
     * into every panel load.
     */
    public boolean isUpdateCheckRunning = false;
    /**
     * Carried across recreation by onSaveInstanceState and onRestoreInstanceState, and cleared in
     * initActivityState and onDestroy.
     */
    public boolean hasShownActivationDialog = false;
    /**
     * Once true, checkStoragePermission returns at once. Both permission dialogs set it before
     * showing, so the onResume after the prompt doesn't prompt again; listeners clear it through
     * setStoragePermissionRequested.
     */
    public boolean storagePermissionRequested = false;
    public ClickHandlers clickHandlers = new ClickHandlers();
    /**
     * Kept so onBackPressed doesn't stack a second leave-app dialog while this one is added or
     * visible.
     */
    public LeaveAppDialog leaveAppDialog = null;
    /**
     * When true, showUpgradeDialogFor shows promo content instead of loading native ads; set from
     * outside through setAdSkipped.
     */
    public boolean adSkipped = false;
    /**
     * Ordered ad sources for the project list, handed to both panels. loadAdTypeSettings replaces
     * it but falls back to an empty deque, so it's never null.
     */
    public Queue<ManagedAd> adQueue = new ArrayDeque<>();
    /**
     * Its onGranted runs from checkStoragePermission just before projects are loaded.
     */
    public PermissionCallback storagePermissionCallback = new StoragePermissionCallback(this);
    public ConfirmDialog activeDialog = null;
    /**
     * Gates every in-app update step in onCreate and onResume; while false, appUpdateManager stays
     * null.
     */
    public boolean checkAppUpdate = false;
    /**
     * Holds a fragment tag that dismissPendingDialog removes and then clears.
     */
    public String pendingDialogTag;
    /**
     * A single listener instance shared by both panel presenters.
     */
    public final ProjectPanel.ProjectPanelListener panelListener = new PanelEventListener(this);
    /**
     * The four subscribers cover the rebuild dialog's show, progress and hide events plus project
     * manager init. registerListeners and unregisterListeners must name the same four fields, or
     * one stays registered after onDestroy.
     */
    public EventBus.Subscriber rebuildDialogShowListener = new ProjectRestoreCallback(this, EventBus.EventType.PROJECT_MANAGER_SHOW_REBUILD_DIALOG);
    public EventBus.Subscriber rebuildDialogProgressListener = new ProjectProgressCallback(this, EventBus.EventType.PROJECT_MANAGER_UPDATE_REBUILD_DIALOG_PROGRESS);
    public EventBus.Subscriber rebuildDialogHideListener = new ProjectActionCallback(this, EventBus.EventType.PROJECT_MANAGER_HIDE_REBUILD_DIALOG);
    public EventBus.Subscriber projectManagerInitListener = new ProjectTaskCallback2(this, EventBus.EventType.PROJECT_MANAGER_INIT_DONE);

    public static String getTag() {
        return TAG;
    }

    /**
     * Called by checkStoragePermission when storage access is missing. The tag check turns
     * repeated onResume calls into no-ops while the reminder is still attached, and because the
     * dialog can't be cancelled its OK button is the only way out.
     */
    public final void showFileAccessPermissionDialog() {
        String name = RemindPermissionDialog.class.getName();
        if (hasFragmentByTag(name)) {
            return;
        }
        RemindPermissionDialog remindPermissionDialog = new RemindPermissionDialog();
        remindPermissionDialog.setTitleId(R.string.File_Access_Permission_Remind_title);
        remindPermissionDialog.setMessageId(R.string.File_Access_Permission_Remind_desc);
        remindPermissionDialog.setOkListener(new ProjectDeleteDialogListener(this, name));
        remindPermissionDialog.setCancelable(false);
        remindPermissionDialog.show(getFragmentManager(), name);
    }

    /**
     * Sets storagePermissionRequested before showing, so returning from the settings screen
     * doesn't send onResume back into the permission dialogs until a listener clears the flag.
     */
    public final void showGoToAppInfoDialog() {
        this.storagePermissionRequested = true;
        ConfirmDialog confirmDialog = new ConfirmDialog();
        confirmDialog.setTitle(getString(R.string.app_name));
        confirmDialog.setContent(getString(R.string.dialog_storage_permission_in_setting));
        confirmDialog.setButtons(new ProjectDiscardDismissListener(this, confirmDialog), null, null, new ProjectDismissFinishListener(this));
        confirmDialog.setCancelable(true);
        // Only the first button gets custom text; the other three keep their defaults.
        confirmDialog.setButtonTextRes(Integer.valueOf(R.string.dialog_set_permission), null, null, null);
        confirmDialog.show(getFragmentManager(), "GoToAppInfo");
    }

    /**
     * Saves the current time before showing. For the next seven days isLaunchedWithinWeek is true,
     * so showInterstitialIfNeeded won't offer the trial again inside that window.
     */
    public final void showFreeTrialInterstitial() {
        saveLaunchTime();
        showUpgradeOrSubscriptionDialog(ContentTypeFragment.ContentType.FHD_UHD, new ProjectTaskCallback(this), "From_Interstitial_Free_Trial", null);
    }

    /**
     * Subscribers never see the trial offer. For everyone else, a new launch or a missing
     * timestamp only starts the clock, so the first offer comes at least a week later. Example:
     * saved 8 days ago gives 691,200,000 ms, which is not below 604,800,000, so the offer shows
     * and the clock restarts.
     */
    public final void showInterstitialIfNeeded() {
        if (IapManager.getInstance().hasActiveSubscription()) {
            return;
        }
        String launchState = DeviceCapabilityManager.getLaunchState();
        if (SplashActivity.LaunchState.NEW_LAUNCH.toString().equals(launchState)) {
            saveLaunchTime();
        } else if (getLastLaunchTime() == 0L) {
            saveLaunchTime();
        } else if (!isLaunchedWithinWeek()) {
            showFreeTrialInterstitial();
        }
        // Marks the launch as seen, so later calls take the time comparison path instead of the
        // new-launch path.
        if (!SplashActivity.LaunchState.HAD_LAUNCH.toString().equals(launchState)) {
            DeviceCapabilityManager.setLaunchState(SplashActivity.LaunchState.HAD_LAUNCH.toString());
        }
    }

    /**
     * Unlike the settings dialog, this one can't be cancelled, and only its first button has a
     * listener.
     */
    public final void showStoragePermissionDialog() {
        this.storagePermissionRequested = true;
        ConfirmDialog confirmDialog = new ConfirmDialog();
        confirmDialog.setTitle(getString(R.string.app_name));
        confirmDialog.setContent(getString(R.string.dialog_storage_permission));
        confirmDialog.setButtons(new StoragePermissionRequestListener(this, confirmDialog), null, null, null);
        confirmDialog.setCancelable(false);
        confirmDialog.show(getFragmentManager(), "StoragePermission");
    }

    /**
     * Pro users get no ad timers. Otherwise it restarts the timer of the visible panel, preferring
     * the list panel. The empty-list panel's timer starts only when isEmptyProjectAdShown agrees.
     * A visibility of 0 is View.VISIBLE.
     */
    public final void showPanelAdIfAllowed() {
        if (!ProUtil.canUseProFeatures()) {
            ProjectPanel projectPanel = this.adPanelPresenter;
            if (projectPanel != null && projectPanel.getVisibility() == 0) {
                ((ProjectListPanel) this.adPanelPresenter).startAdTimer();
                return;
            }
            ProjectPanel projectPanel2 = this.helpPanelPresenter;
            if (projectPanel2 != null && projectPanel2.getVisibility() == 0 && isEmptyProjectAdShown()) {
                ((EmptyProjectAdPanel) this.helpPanelPresenter).startAdTimer();
            }
        }
    }

    public final void unregisterAppUpdateListener() {
        NetworkManager.getInstance().removeCallback(this);
    }

    /**
     * Visibility 0 is VISIBLE and 4 is INVISIBLE, so the hidden cart button keeps its layout
     * space.
     */
    public final void updateShoppingCartVisibility() {
        if (shouldShowUpgradeDialog()) {
            findViewById(R.id.btn_shopping_cart).setVisibility(0);
        } else {
            findViewById(R.id.btn_shopping_cart).setVisibility(4);
        }
    }

    /**
     * Stamps the gift countdown start time at most once, for users who aren't subscribed. The
     * remote flag must equal true_on_launch (case ignored), upgrade purchases must be enabled, pro
     * features must be off, and the stored start time must still be 0.
     */
    public final void startFullVersionGiftCountDownIfNeeded() {
        if (!UpgradeMode.isSubscribed()) {
            String string = RemoteConfigHelper.getString("full_version_gift_count_down_enable");
            if (StringUtils.isEmpty(string) || !string.equalsIgnoreCase("true_on_launch") || !IapManager.isIapUpgradeEnabled() || ProUtil.canUseProFeatures() || SettingsStore.getFullVersionGiftCountDownStartTimeV2(this) != 0) {
                return;
            }
            SettingsStore.setFullVersionGiftCountDownStartTimeV2(this, System.currentTimeMillis());
        }
    }

    /**
     * The empty and non-empty panels each have their own help badge, so both are updated;
     * INVISIBLE keeps their layout stable.
     */
    public final void updateHelpNewVisibility() {
        boolean hasNewHelpItems = HelpsActivity.hasNewHelpItems();
        int visibility = hasNewHelpItems ? View.VISIBLE : View.INVISIBLE;
        View emptyPanel = findViewById(R.id.empty_project_panel);
        emptyPanel.findViewById(R.id.project_help_new).setVisibility(visibility);
        View existPanel = findViewById(R.id.exist_project_panel);
        existPanel.findViewById(R.id.project_help_new).setVisibility(visibility);
    }

    /**
     * The null check lets this run against layouts that lack the button. The icon switches to the
     * news variant when a notice item is available.
     */
    public final void updateNotificationIcon() {
        ImageView notificationButton = (ImageView) findViewById(R.id.btn_notification);
        if (notificationButton != null) {
            if (FragmentHelper.isNoticeAvailable(CacheStore.ItemType.NoticeItem)) {
                notificationButton.setImageResource(R.drawable.icon_btn_project_notification_news);
            } else {
                notificationButton.setImageResource(R.drawable.icon_btn_project_notification);
            }
            notificationButton.setVisibility(View.VISIBLE);
        }
    }

    public final void showVideoListButtons() {
        findViewById(R.id.empty_project_panel).findViewById(R.id.btn_video_list).setVisibility(View.VISIBLE);
        findViewById(R.id.exist_project_panel).findViewById(R.id.btn_video_list).setVisibility(View.VISIBLE);
    }

    /**
     * Paired with unregisterListeners in onDestroy; the fields are created with the activity, so
     * the same instances are added and removed.
     */
    public final void registerListeners() {
        EventBus.register(this.rebuildDialogShowListener);
        EventBus.register(this.rebuildDialogProgressListener);
        EventBus.register(this.rebuildDialogHideListener);
        EventBus.register(this.projectManagerInitListener);
    }

    /**
     * Runs on a plain new thread, separate from ioExecutor, so onPause's executor shutdown doesn't
     * stop it.
     */
    public final void startProjectLoadThread() {
        new Thread(new ProjectLoadRunnable(this)).start();
    }

    /**
     * Stops both panels' ad timers. The null checks let it run even if initPanelPresenters hasn't
     * created the presenters yet.
     */
    public final void releasePanels() {
        ProjectPanel projectPanel = this.adPanelPresenter;
        if (projectPanel != null) {
            ((ProjectListPanel) projectPanel).cancelAdTimer();
        }
        ProjectPanel projectPanel2 = this.helpPanelPresenter;
        if (projectPanel2 != null) {
            ((EmptyProjectAdPanel) projectPanel2).cancelAdTimer();
        }
    }

    /**
     * Posts the JVM os.arch system property as a stats event once per activity creation.
     */
    public final void detectOsArch() {
        AdStats.StatsEvent statsEvent = new AdStats.StatsEvent();
        statsEvent.type = AdStats.StatsEvent.EventType.OS_ARCH_DETECTION;
        statsEvent.osArch = System.getProperty("os.arch");
        AdStats.post(statsEvent);
    }

    /**
     * Acts only once the user has pro features: it stops the ad timers, animates both ad areas
     * away, then re-evaluates the cart button.
     */
    public final void refreshAfterUpdateCheck() {
        if (ProUtil.canUseProFeatures()) {
            releasePanels();
            ProjectPanel projectPanel = this.adPanelPresenter;
            if (projectPanel != null) {
                ((ProjectListPanel) projectPanel).animateAdContainer();
            }
            ProjectPanel projectPanel2 = this.helpPanelPresenter;
            if (projectPanel2 != null) {
                ((EmptyProjectAdPanel) projectPanel2).animateHide();
            }
            updateShoppingCartVisibility();
        }
    }

    public final void showPanelAdAfterCheck() {
        showPanelAdIfAllowed();
    }

    /**
     * Keeps a stored copy of the remote empty-list ad flag and returns whether it is true. With
     * nothing stored, it saves the remote value if that is exactly true or false, and false
     * otherwise. With a stored value, a differing valid remote value replaces it. Example: stored
     * false, remote true gives stored true and returns true; remote yes keeps false.
     */
    public final boolean isEmptyProjectAdShown() {
        String emptyListShowNativeAd = SettingsStore.getEmptyListShowNativeAd(App.getAppContext());
        String string = RemoteConfigHelper.getString("ADs_fb_native_ad_empty_project_list_is_show");
        if (StringUtils.isEmpty(emptyListShowNativeAd)) {
            if (StringUtils.isEmpty(string)) {
                emptyListShowNativeAd = "false";
            } else {
                emptyListShowNativeAd = "false";
                if (string.equals("true") || string.equals("false")) {
                    emptyListShowNativeAd = string;
                }
            }
            SettingsStore.setEmptyListShowNativeAd(App.getAppContext(), emptyListShowNativeAd);
        } else if (!StringUtils.isEmpty(string) && !emptyListShowNativeAd.equals(string) && (string.equals("true") || string.equals("false"))) {
            SettingsStore.setEmptyListShowNativeAd(App.getAppContext(), string);
            emptyListShowNativeAd = string;
        }
        return emptyListShowNativeAd.equals("true");
    }

    /**
     * A value of 0 means no time has been saved yet, which showInterstitialIfNeeded treats like a
     * new launch.
     */
    public final long getLastLaunchTime() {
        return DeviceCapabilityManager.getInterstitialDialogTime();
    }

    /**
     * Opens the system app details page for this package through a package: URI, where the user
     * can grant storage access by hand.
     */
    public final void openAppDetailsSettings() {
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    /**
     * 604,800,000 ms is 7 × 24 × 3,600 × 1,000, one week. A clock set back before the saved time
     * gives a negative difference, which counts as within the week.
     */
    public final boolean isLaunchedWithinWeek() {
        return System.currentTimeMillis() - getLastLaunchTime() < 604800000L;
    }

    /**
     * Calls onUpdate right after registering, so the notification icon reflects the cached notice
     * state before any network callback arrives.
     */
    public final void initAppUpdateAndViews() {
        NetworkManager.getInstance().addCallback(this);
        onUpdate();
        NetworkManager.getInstance().startRegistration();
    }

    /**
     * Loads the project list ad queue from its setting key. Cached ads may be shown unless the
     * remote flag is exactly false, and that choice is applied to every ad in the queue.
     */
    public final void loadAdTypeSettings() {
        boolean allowCachedShow = false;
        Queue<ManagedAd> queue = AdPreloader.loadAdQueue("ADs_type_setting_project_list", false);
        this.adQueue = queue != null ? queue : new ArrayDeque<ManagedAd>();
        String string = RemoteConfigHelper.getString("ADs_ad_project_list_native_need_preload_new_cache_ad");
        if (StringUtils.isEmpty(string) || !string.equals("false")) {
            allowCachedShow = true;
        }
        for (ManagedAd managedAd : this.adQueue) {
            managedAd.setAllowCachedShow(allowCachedShow);
        }
    }

    /**
     * The Play services check runs only when push notifications are enabled in App.
     */
    public final void initViewsAndListeners() {
        if (App.pushNotificationEnabled) {
            NetworkManager.checkPlayServices(this);
        }
        initAppUpdateAndViews();
        NetworkManager.getInstance().startRegistration();
    }

    /**
     * Creates each presenter once and reuses it afterwards. Each call still clears both
     * presenters' views, so it also serves as a reset when the editor or selected-project screen
     * returns.
     */
    public final void initPanelPresenters() {
        if (this.helpPanelPresenter == null) {
            this.helpPanelPresenter = new EmptyProjectAdPanel(this, this.panelListener);
        }
        if (this.adPanelPresenter == null) {
            this.adPanelPresenter = new ProjectListPanel(this, this.panelListener);
        }
        releasePresenters();
    }

    /**
     * Only the exact string true enables the dialog; missing or other values fall back to the
     * double-tap exit in onBackPressed.
     */
    public final boolean isLeaveAppDialogEnabled() {
        return "true".equals(new FirebaseConfigSource().getString("isEnableLeaveAppDialog"));
    }

    /**
     * Preloads the banner for the leave-app dialog from the configured unit id. When the test ad
     * file exists, a fixed test unit id replaces it.
     */
    public final void loadLeaveAppBannerAd() {
        String string = new FirebaseConfigSource().getString("admob_banner_unit_id_back_key_dialog");
        if (AdPreloader.hasTestAdFile()) {
            string = "ca-app-pub-0000000000000000/0000000000";
        }
        new BannerCache().ensureLoaded(string);
    }

    /**
     * The help page ad is enabled unless the tag value is exactly false. It is skipped for pro
     * users or without a network, and only the head of the queue is preloaded.
     */
    public final void showHelpPageAd() {
        String string = TagContainerManager.getString("ADs_native_ad_help_page_is_show");
        boolean z = true;
        if (!StringUtils.isEmpty(string) && string.equals("false")) {
            z = false;
        }
        if (ProUtil.canUseProFeatures() || !z || !NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            return;
        }
        Queue<ManagedAd> loadAdQueue = AdPreloader.loadAdQueue("ADs_type_setting_tutorial_page", false);
        if (loadAdQueue != null && loadAdQueue.size() > 0) {
            loadAdQueue.peek().preloadAd(null, 0);
        }
    }

    public final void saveLaunchTime() {
        DeviceCapabilityManager.setInterstitialDialogTime(System.currentTimeMillis());
    }

    /**
     * Registers this activity with ProjectManager first, then returns quietly until the manager
     * reports it is initialized. After that it refreshes the list before restarting the load
     * threads, then shows buttons and badges and runs the backup rollback and music bundle
     * extraction.
     */
    public final void loadProjectsAndAds() {
        ProjectManager.setFragmentManager(this);
        if (!ProjectManager.getDefault().isInitialized()) {
            return;
        }
        ProjectManager.getDefault().refreshProjectList();
        startProjectLoadingThreads();
        showVideoListButtons();
        updateHelpNewVisibility();
        BackupManager.rollbackStep();
        MusicBundleExtractTask.startExtractionIfNeeded();
    }

    /**
     * Each request code matches the screen that produced the result. 77777 comes from openEditor,
     * 77778 from openSelectedProject, 2000 from the sign-in flow and 9527 from the update flow.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A non-OK result is handled only for the update flow reporting code 1, which is logged as
        // a failure and re-queries update info. Every other non-OK result just reaches super.
        if (RESULT_OK != resultCode) {
            if (1 == resultCode && requestCode == 9527) {
                Log.d("onActivityResult", "Update flow failed! Result code: " + resultCode);
                this.appUpdateManager.getAppUpdateInfo().addOnSuccessListener(new AppUpdateSuccessListener(this));
                Log.d("Update App", "resultCode: " + resultCode);
            }
        } else if (requestCode != 2000) {
            if (requestCode != 9527) {
                switch (requestCode) {
                    // Back from the editor: the list panel's scroll is reset, then presenters are
                    // rebuilt. This case and 77778 return early and skip the super call below.
                    case 77777:
                        ProjectPanel projectPanel = this.adPanelPresenter;
                        if (projectPanel != null) {
                            ((ProjectListPanel) projectPanel).resetScrollX();
                        }
                        initPanelPresenters();
                        return;
                    case 77778:
                        initPanelPresenters();
                        return;
                    // Cloud project pick: the ProjectInfo parcelable from the result starts a
                    // download, or a toast appears when there is no network.
                    case 77779:
                        if (App.isNetworkAvailable()) {
                            downloadCloudProject((ProjectInfo) intent.getParcelableExtra("com.torletro.powerdirector.CLOUD_PROJECT_INFO"));
                            break;
                        } else {
                            App.showShortToast(R.string.network_not_available);
                            break;
                        }
                    default:
                        break;
                }
            } else {
                Log.d("Update App", "Update Success");
            }
        } else {
            SignInManager.getInstance().handleSignInIntent(intent);
        }
        // Reached for every result except the two early returns above.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * A fragment back stack is popped first. Pro users, or builds with the leave-app dialog
     * disabled, need two presses within 2,000 ms, with message 79001 marking the first press.
     * Example: press, toast, press again 1 s later to exit; after 2 s the message is gone and the
     * count starts over. Otherwise the leave-app dialog is used, and only while isActiveForAds
     * holds.
     */
    @Override
    public void onBackPressed() {
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
        } else if (ProUtil.canUseProFeatures() || !isLeaveAppDialogEnabled()) {
            if (getMainHandler().hasMessages(79001)) {
                getMainHandler().removeMessages(79001);
                super.onBackPressed();
                return;
            }
            getMainHandler().sendEmptyMessageDelayed(79001, 2000L);
            App.showShortToast(R.string.tap_back_again_to_exit);
        } else if (isActiveForAds()) {
            DialogFragment dialogFragment = this.leaveAppDialog;
            // A new dialog is built only when none is added or visible. Ad timers stop while it
            // shows, and any fragment still holding the tag is dismissed first, allowing state
            // loss.
            if (dialogFragment == null || !(dialogFragment.isAdded() || this.leaveAppDialog.isVisible())) {
                releasePanels();
                DialogFragment dialogFragment2 = (DialogFragment) getFragmentManager().findFragmentByTag("leaveAppDialogTag");
                if (dialogFragment2 != null) {
                    dialogFragment2.dismissAllowingStateLoss();
                }
                this.leaveAppDialog = new LeaveAppDialog();
                this.leaveAppDialog.show(getFragmentManager(), "leaveAppDialogTag");
                this.leaveAppDialog.setOnDismissListener(new ProjectDismissListener(this));
            }
        }
    }

    /**
     * setContentView must come before initActivityState, because the presenters and click handlers
     * look up views in this layout.
     */
    @Override
    public void onCreate(Bundle bundle) {
        String versionName;
        super.onCreate(bundle);
        setContentView(R.layout.activity_project);
        if (this.checkAppUpdate) {
            String versionCode = "";
            PackageManager packageManager = getPackageManager();
            try {
                PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
                // Appending to an empty string turns the integer version code into text for the
                // log line.
                versionCode = versionCode + packageInfo.versionCode;
                versionName = packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                versionName = "";
            }
            Log.d("onCreate", "versionCode: " + versionCode);
            Log.d("onCreate", "versionName: " + versionName);
            this.appUpdateManager = AppUpdateManagerFactory.create(this);
            // Update info is requested asynchronously; AppUpdateSuccessListener decides what to do
            // with it.
            this.appUpdateManager.getAppUpdateInfo().addOnSuccessListener(new AppUpdateSuccessListener(this));
        }
        // Order matters: presenters and ad settings first, then the network callback, the
        // background project load, the analytics reports and, last, the event bus subscribers.
        initActivityState();
        initViewsAndListeners();
        startProjectLoadThread();
        reportAbTestingProperties();
        reportDeviceAndUpgradeInfo();
        detectOsArch();
        registerListeners();
        // Gives the drive manager a reference to this activity.
        DriveManager.getInstance().setProjectActivity(this);
    }

    /**
     * Undoes what onCreate registered: the backup listener, the network callback, the four
     * event bus subscribers and the two panels' hot keys.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared so a later instance starts without the flag.
        this.hasShownActivationDialog = false;
        this.clickHandlers.unregisterListener();
        unregisterAppUpdateListener();
        unregisterListeners();
        ((ProjectListPanel) this.adPanelPresenter).releaseHotKeys();
        ((EmptyProjectAdPanel) this.helpPanelPresenter).destroy();
    }

    /**
     * Shutting down and nulling the executor makes the next startProjectLoadingThreads create a
     * fresh pool. The panel timers, views and both promo timers are stopped while the screen is
     * hidden.
     */
    @Override
    public void onPause() {
        super.onPause();
        ExecutorService executorService = this.ioExecutor;
        if (executorService != null) {
            executorService.shutdownNow();
            this.ioExecutor = null;
        }
        releasePanels();
        releasePresenters();
        cancelGiftTimer();
        cancelPromoTimer();
    }

    /**
     * After recreation, the framework may have restored the permission reminder. It is cancelled
     * here, which also schedules a project reload one second later.
     */
    @Override
    public void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        dismissFileAccessDialog();
        this.hasShownActivationDialog = bundle.getBoolean("hasShownActivationDialog");
    }

    /**
     * Runs its checks in order. The update check is gated, the storage check may load projects,
     * and the refresh runnable passes through the account-hold check. The temporary directory is
     * then wiped on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (this.checkAppUpdate) {
            checkAppUpdateInfo();
        }
        // Debug log of the remote native ad design type.
        Log.d("RDTEST", "designType = " + RemoteConfigHelper.getString("ADs_fb_native_ad_design_type"));
        checkStoragePermission();
        RewardedVideoRegistry.clearRewardedIds();
        startFullVersionGiftCountDownIfNeeded();
        startFullVersionGiftTimerIfNeed(findViewById(android.R.id.content).getRootView());
        checkAccountHoldThenRun(new ProjectRefreshRunnable(this));
        FileUtils.deleteRecursively(new File(App.getTempDirPath()));
        SignInManager.getInstance().init(this);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        bundle.putBoolean("hasShownActivationDialog", this.hasShownActivationDialog);
        super.onSaveInstanceState(bundle);
    }

    /**
     * shutdownNow interrupts tasks still running on the previous pool before a new two-thread pool
     * replaces it. ProjectListCallback later hands the results back to this activity.
     */
    public final void startProjectLoadingThreads() {
        ExecutorService executorService = this.ioExecutor;
        if (executorService != null) {
            executorService.shutdownNow();
        }
        this.ioExecutor = Executors.newFixedThreadPool(2);
        ProjectManager.loadAllProjects(new ProjectListCallback(this));
    }

    public final void unregisterListeners() {
        EventBus.unregister(this.rebuildDialogShowListener);
        EventBus.unregister(this.rebuildDialogProgressListener);
        EventBus.unregister(this.rebuildDialogHideListener);
        EventBus.unregister(this.projectManagerInitListener);
    }

    /**
     * Does nothing once the dialogs have set storagePermissionRequested. With permission granted,
     * the callback runs before projects load; otherwise the reminder dialog is shown.
     */
    public final void checkStoragePermission() {
        if (this.storagePermissionRequested) {
            return;
        }
        if (PermissionHelper.hasPermission(this, AppPermission.STORAGE)) {
            this.storagePermissionCallback.onGranted();
            loadProjectsAndAds();
            return;
        }
        showFileAccessPermissionDialog();
    }

    /**
     * Resets both panels' ad counters before leaving for another screen; the null checks cover
     * presenters that don't exist yet.
     */
    public final void releasePanelViews() {
        ProjectPanel projectPanel = this.adPanelPresenter;
        if (projectPanel != null) {
            ((ProjectListPanel) projectPanel).resetAdShowCount();
        }
        ProjectPanel projectPanel2 = this.helpPanelPresenter;
        if (projectPanel2 != null) {
            ((EmptyProjectAdPanel) projectPanel2).resetAdCounter();
        }
    }

    /**
     * Needs both presenters to be non-null; in this class it runs only after initPanelPresenters
     * has created them.
     */
    public final void releasePresenters() {
        this.helpPanelPresenter.clearViews();
        this.adPanelPresenter.clearViews();
    }

    /**
     * Cancels the reminder dialog and then removes its fragment. It posts a reload to the current
     * thread's looper one second (1,000 ms) later.
     */
    public final void dismissFileAccessDialog() {
        String name = RemindPermissionDialog.class.getName();
        if (hasFragmentByTag(name)) {
            Fragment reminder = findFragment(name);
            if (reminder != null) {
                ((RemindPermissionDialog) reminder).getDialog().cancel();
                dismissFragmentByTag(name);
                new Handler().postDelayed(new ProjectReloadRunnable(this), 1000L);
            }
        }
    }

    /**
     * Asynchronous like the onCreate query, but the result goes to ProjectUpdateSuccessListener
     * instead.
     */
    public final void checkAppUpdateInfo() {
        this.appUpdateManager.getAppUpdateInfo().addOnSuccessListener(new ProjectUpdateSuccessListener(this));
    }

    /**
     * Sends a set of analytics events, but only when the remote upgrade mode is set. Any
     * exception, including one from reading /proc/meminfo, ends up in the catch below as an error
     * event.
     */
    public final void reportDeviceAndUpgradeInfo() {
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            if (packageInfo.versionName == null) {
                return;
            }
            String buildVersion = packageInfo.versionName + "." + String.valueOf(packageInfo.versionCode);
            if ("1.0.1".equals(buildVersion)) {
                return;
            }
            String upgradeMode = RemoteConfigHelper.getString("app_upgrade_mode");
            if (!StringUtils.isEmpty(upgradeMode)) {
                // The status keeps unexpected only when this isn't a bundle build and IAP upgrades
                // are disabled. For IAP users, a purchase and an active subscription are checked
                // together first, so having both gives isUpgradedAndSubscribing.
                String userStatus = "unexpected";
                if (AccountState.isBundleBuild()) {
                    if (AccountState.isActivated()) {
                        userStatus = "isActivated";
                    } else {
                        userStatus = "isFreeBundle";
                    }
                } else if (IapManager.isIapUpgradeEnabled()) {
                    boolean upgraded = IapManager.isUpgradePurchased();
                    boolean subscribing = IapManager.getInstance().hasActiveSubscription();
                    if (upgraded && subscribing) {
                        userStatus = "isUpgradedAndSubscribing";
                    } else if (upgraded) {
                        userStatus = "isUpgraded";
                    } else if (subscribing) {
                        userStatus = "isSubscribing";
                    } else {
                        userStatus = "isFreeIAP";
                    }
                }
                boolean pipSupported = DeviceCapabilityManager.isPipSupported();
                boolean fullHdSupported = DeviceCapabilityManager.isFullHdSupported();
                boolean uhdSupported = DeviceCapabilityManager.is4kSupported();
                boolean uhdToUhdSupported = DeviceCapabilityManager.is4kTo4kSupported();
                String gender = RemoteConfigHelper.getString("gender");
                String age = RemoteConfigHelper.getString("age");
                // The gender and age event is sent only when gender is present; age can be empty.
                if (!StringUtils.isEmpty(gender)) {
                    Map<String, String> userMap = new HashMap<>();
                    userMap.put("gender", gender);
                    userMap.put("age", age);
                    FlurryAnalytics.logEventWithParams("user", userMap);
                }
                Map<String, String> helloMap = new HashMap<>();
                helloMap.put("buildVersion", buildVersion);
                helloMap.put("upgradeMode", upgradeMode);
                helloMap.put("userStatus", userStatus);
                String allInfo = buildVersion + "_" + upgradeMode;
                helloMap.put("allInfo", !userStatus.isEmpty() ? allInfo + "_" + userStatus : allInfo);
                FlurryAnalytics.logEventWithParams("Hello_PDR_android", helloMap);
                Map<String, String> capabilityMap = new HashMap<>();
                String none = "None";
                capabilityMap.put("videoPiP", pipSupported ? "enable" : "None");
                capabilityMap.put("full_hd", fullHdSupported ? "enable" : "None");
                capabilityMap.put("4k", uhdSupported ? "enable" : "None");
                capabilityMap.put("4kTo4k", uhdToUhdSupported ? "enable" : "None");
                // Takes the first line starting with MemTotal: and removes the label and every
                // space, so a line like MemTotal: 3801456 kB becomes 3801456kB. With no such line
                // the value is unknown.
                Iterator<String> iterator = FileUtils.readLines(new File("/proc/meminfo")).iterator();
                String memTotal;
                while (true) {
                    if (!iterator.hasNext()) {
                        memTotal = "unknown";
                        break;
                    }
                    String line = iterator.next();
                    if (line != null && line.startsWith("MemTotal:")) {
                        memTotal = line.replaceAll("MemTotal:", "").replaceAll(" ", "");
                        Log.d(TAG, "MemTotal = " + memTotal);
                        break;
                    }
                }
                capabilityMap.put("MemTotal", memTotal);
                // The smallest screen width in dp comes from the current configuration and is sent
                // as text.
                int smallestScreenWidthDp = getResources().getConfiguration().smallestScreenWidthDp;
                capabilityMap.put("smallestScreenWidthDp", "" + smallestScreenWidthDp);
                FlurryAnalytics.logEventWithParams("device_capability", capabilityMap);
                Map<String, String> chromebookMap = new HashMap<>();
                boolean isChromebook = ChromebookDetector.isChromebook(this);
                chromebookMap.put("is_chromebook", String.valueOf(isChromebook));
                FlurryAnalytics.logEventWithParams("is_chromebook", chromebookMap);
                // Extra device events are sent only when the detector reports true: user status,
                // memory bucket with capabilities, and Build fields.
                if (isChromebook) {
                    chromebookMap.clear();
                    chromebookMap.put("userStatus", userStatus);
                    FlurryAnalytics.logEventWithParams("chromebook_user", chromebookMap);
                    chromebookMap.clear();
                    // /proc/meminfo reports the total in kB
                    long memTotalKb = Long.valueOf(memTotal.replaceAll("kB", ""));
                    // 2,097,152 kB is 2 × 1,024 × 1,024 kB and 1,048,576 kB is 1 × 1,024 × 1,024
                    // kB, so 3801456 falls in the top bucket. A non-numeric value such as unknown
                    // throws NumberFormatException, which the catch below reports.
                    if (memTotalKb >= 2097152L) {
                        chromebookMap.put("MemTotal", "> 2G");
                    } else if (memTotalKb >= 1048576L) {
                        chromebookMap.put("MemTotal", "1 ~ 2G");
                    } else {
                        chromebookMap.put("MemTotal", "< 1G");
                    }
                    chromebookMap.put("videoPiP", pipSupported ? "enable" : "None");
                    chromebookMap.put("full_hd", fullHdSupported ? "enable" : "None");
                    chromebookMap.put("4k", uhdSupported ? "enable" : "None");
                    chromebookMap.put("4kTo4k", uhdToUhdSupported ? "enable" : none);
                    chromebookMap.put("smallestScreenWidthDp", "" + smallestScreenWidthDp);
                    FlurryAnalytics.logEventWithParams("chromebook_capability", chromebookMap);
                    chromebookMap.clear();
                    chromebookMap.put("SDK_INT", String.valueOf(Build.VERSION.SDK_INT));
                    chromebookMap.put("BRAND", Build.BRAND);
                    chromebookMap.put("DEVICE", Build.DEVICE);
                    chromebookMap.put("HARDWARE", Build.HARDWARE);
                    chromebookMap.put("MANUFACTURER", Build.MANUFACTURER);
                    chromebookMap.put("MODEL", Build.MODEL);
                    chromebookMap.put("PRODUCT", Build.PRODUCT);
                    FlurryAnalytics.logEventWithParams("chromebook_info", chromebookMap);
                }
                return;
            }
        } catch (Exception e) {
            Map<String, String> errorMap = new HashMap<>();
            errorMap.put("name", e.getClass().getSimpleName());
            errorMap.put("msg", e.getMessage());
            FlurryAnalytics.logEventWithParams("Hell_PDR_android", errorMap);
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Sets the upgrade A/B user property from the upgrade mode and the trial day type. The
     * branches are checked in order and the first match wins, with a generic label built from the
     * mode as the fallback. The cart experiment property is set on its own whenever its value is
     * present.
     */
    public final void reportAbTestingProperties() {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        String string = RemoteConfigHelper.getString("app_upgrade_mode");
        if (!StringUtils.isEmpty(string)) {
            if ("usd_3_99".equals(RemoteConfigHelper.getString("subscription_trail_day_type")) && "q_subscribe".equals(string)) {
                firebaseAnalytics.setUserProperty("ABTestingType", "upgrade_4_10_3_" + string);
            } else if ("usd_8_99_2018_03".equals(RemoteConfigHelper.getString("subscription_trail_day_type")) && "q_subscribe".equals(string)) {
                firebaseAnalytics.setUserProperty("ABTestingType", "upgrade_4_11_0_" + string);
            } else if ("more_trial_days".equals(RemoteConfigHelper.getString("subscription_trail_day_type")) && "q_subscribe".equals(string)) {
                firebaseAnalytics.setUserProperty("ABTestingType", "upgrade_4_3_" + string + "_14");
            } else if ("full_subscribe".equals(string)) {
                firebaseAnalytics.setUserProperty("ABTestingType", "upgrade_4_11_0_usd_3_99_2018_03");
            } else {
                firebaseAnalytics.setUserProperty("ABTestingType", "upgrade_4_3_" + string);
            }
        }
        String string2 = RemoteConfigHelper.getString("click_shopping_cart_type");
        if (!StringUtils.isEmpty(string2)) {
            firebaseAnalytics.setUserProperty("ABTestingType2", "click_shopping_cart_type_" + string2);
        }
    }

    /**
     * Runs from onCreate after the layout is set. The presenters must exist before click handlers
     * and ad settings are applied.
     */
    public void initActivityState() {
        this.hasShownActivationDialog = false;
        initPanelPresenters();
        this.clickHandlers.setupAll();
        loadAdTypeSettings();
    }

    /**
     * Posted so ad panel work runs on the UI thread whatever thread calls it.
     */
    public final void runOnUiThreadShowAds() {
        runOnUiThread(new ShowAdsRunnable(this));
    }

    /**
     * Adds the smallest free (n) suffix. Example: when a and a(1) both exist, the result is a(2).
     * An unused path comes back unchanged.
     */
    public final String getUniqueFilePath(String path) {
        if (!new File(path).exists()) {
            return path;
        }
        int suffix = 1;
        while (new File(path + '(' + suffix + ')').exists()) {
            suffix++;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(path);
        sb.append('(');
        sb.append(suffix);
        sb.append(')');
        return sb.toString();
    }

    /**
     * The network callback entry point; posting keeps the icon update on the UI thread.
     */
    @Override
    public void onUpdate() {
        runOnUiThread(new ProjectNotificationRunnable(this));
    }

    /**
     * Runs the runnable now unless the account-hold flow takes it over. It runs when the feature
     * is off, billing is missing, there's no network, billing isn't ready (after all hold state is
     * reset), or checkAccountHold returns false. It doesn't run for active subscribers, who are
     * flagged for resume and may see a thanks message instead.
     */
    public final void checkAccountHoldThenRun(Runnable runnable) {
        boolean z = true;
        if (RemoteConfigHelper.getBoolean("enable_account_hold")) {
            Log.d(TAG, "Account hold enable.");
            IapManager billingManager = IapManager.getInstance();
            if (billingManager != null && NetworkManager.isNetworkConnected()) {
                if (!billingManager.isReady()) {
                    Log.d(TAG, "Can not check account state, but network is fine. It is account problem.");
                    AccountHoldUtil.resetAllState();
                } else if (!billingManager.hasActiveSubscription()) {
                    if (AccountHoldUtil.checkAccountHold(this, runnable)) {
                        z = false;
                    }
                } else {
                    ResumePausedSubscriptionDialog.markResumePending(this);
                    AccountHoldUtil.showThanksIfNeeded(this);
                    z = false;
                }
            } else {
                Log.d(TAG, "Can not check account state.");
            }
        } else {
            Log.d(TAG, "Account hold disable.");
        }
        if (z) {
            runnable.run();
        }
    }

    /**
     * Pro users and offline devices get nothing. With adSkipped set, promo content is shown
     * instead of native ads. Otherwise the panel that asked starts its native ad load from
     * adQueue; the empty panel does so only when isEmptyProjectAdShown agrees, and that start sets
     * isUpdateCheckRunning.
     */
    public final void showUpgradeDialogFor(ProjectPanel projectPanel) {
        if (ProUtil.canUseProFeatures() || !NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            return;
        }
        Runnable noOpRunnable = new NoOpRunnable(this);
        if (this.adSkipped) {
            // Runs the completion runnable itself, since no ad load will call it.
            if (projectPanel instanceof EmptyProjectAdPanel && isEmptyProjectAdShown()) {
                ((EmptyProjectAdPanel) this.helpPanelPresenter).showPromoteAd();
            } else if (projectPanel instanceof ProjectListPanel) {
                ((ProjectListPanel) this.adPanelPresenter).addActionDirectorPromo();
            }
            noOpRunnable.run();
            return;
        }
        // The banner is preloaded only before the first native ad load has been started.
        if (!this.isUpdateCheckRunning) {
            loadLeaveAppBannerAd();
        }
        if (projectPanel instanceof EmptyProjectAdPanel && isEmptyProjectAdShown()) {
            ((EmptyProjectAdPanel) this.helpPanelPresenter).startNativeAd(this, this.adQueue, true, this.isUpdateCheckRunning, noOpRunnable);
            this.isUpdateCheckRunning = true;
        } else if (projectPanel instanceof ProjectListPanel) {
            ((ProjectListPanel) this.adPanelPresenter).loadNativeAds(this, this.adQueue, true, this.isUpdateCheckRunning, noOpRunnable);
            this.isUpdateCheckRunning = true;
        }
    }

    /**
     * Logs the project count outside debug builds and ignores an IllegalStateException from the
     * logger, so the UI update below still happens.
     */
    public final void onUpdate(List<ClipInfo> list) {
        if (!App.isDebuggable()) {
            try {
                AppLogger.log("Number of projects: " + list.size());
            } catch (IllegalStateException e) {
                Log.e(TAG, e.toString());
            }
        }
        runOnUiThread(new ProjectSyncRunnable(this, list));
    }

    /**
     * The clip and name extras are optional, while the aspect ratio is always sent. Ad counters
     * are reset first, and request code 77777 makes onActivityResult rebuild the presenters on
     * return.
     */
    public final void openEditor(ClipInfo clipInfo, String projectName, int aspectRatio) {
        releasePanelViews();
        Intent intent = new Intent(App.getAppContext(), EditorActivity.class);
        if (clipInfo != null) {
            intent.putExtra("com.torletro.powerdirector.BASIC_PROJECT_INFO", clipInfo);
        }
        if (projectName != null) {
            intent.putExtra("com.torletro.powerdirector.BASIC_PROJECT_NAME", projectName);
        }
        intent.putExtra("com.torletro.powerdirector.BASIC_PROJECT_ASPECT_RATIO", aspectRatio);
        startActivityForResult(intent, 77777);
        overridePendingTransition(R.anim.page_back_enter,
                R.anim.page_back_exit);
    }

    /**
     * Same pattern as openEditor, but with a file name and request code 77778, which rebuilds the
     * presenters without resetting the scroll.
     */
    public final void openSelectedProject(String fileName, int aspectRatio) {
        releasePanelViews();
        Intent intent = new Intent(App.getAppContext(), SelectedProjectActivity.class);
        intent.putExtra("com.torletro.powerdirector.BASIC_PROJECT_FILE_NAME", fileName);
        intent.putExtra("com.torletro.powerdirector.BASIC_PROJECT_ASPECT_RATIO", aspectRatio);
        startActivityForResult(intent, 77778);
        overridePendingTransition(R.anim.page_back_enter,
                R.anim.page_back_exit);
    }

    /**
     * Canonical paths resolve .. segments and symbolic links before comparing. The added separator
     * keeps a sibling such as projects2 from matching projects. An IOException counts as outside.
     */
    private static boolean isInsideDirectory(File dir, File file) {
        try {
            String dirPath = dir.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.startsWith(dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator);
        } catch (IOException e) {
            Log.e(TAG, e.toString());
            return false;
        }
    }

    /**
     * The target path is checked before any dialog or task starts. For example, a cloud name like
     * ../other resolves outside the projects directory and is only logged. The screen is kept on
     * while the download runs.
     */
    public final void downloadCloudProject(ProjectInfo projectInfo) {
        String projectsDir = App.getAppDataDir() + File.separator + "projects";
        String uniqueFilePath = getUniqueFilePath(projectsDir + File.separator + projectInfo.getName());
        if (!isInsideDirectory(new File(projectsDir), new File(uniqueFilePath))) {
            Log.e(TAG, "Invalid cloud project name: " + projectInfo.getName());
            return;
        }
        AdProgressDialog adProgressDialog = new AdProgressDialog();
        adProgressDialog.setTitle(App.getResString(R.string.google_drive_download_progress_dialog_title));
        adProgressDialog.setMessage(uniqueFilePath + File.separator);
        adProgressDialog.setCancelEnabled(true);
        adProgressDialog.show(getFragmentManager(), "download_dialog");
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The task starts before setListeners, so the cancel listener gets the task to stop;
        // progress goes to the dialog through DownloadProgressCallback.
        ProjectImportTask startFileTask = DriveManager.getInstance().startFileTask(projectInfo, uniqueFilePath, new DownloadProgressCallback(this, adProgressDialog));
        adProgressDialog.setListeners(new DismissClickListener(this, adProgressDialog), null, new CancelClickListener(this, startFileTask, adProgressDialog), new DialogDismissListener(this), null);
    }

    /**
     * The stored value is later used as a fragment tag by dismissPendingDialog.
     */
    public void setPendingProjectName(String name) {
        this.pendingDialogTag = name;
    }

    /**
     * Clearing the field after dismissing makes a second call a no-op.
     */
    public static void dismissPendingDialog(ProjectActivity activity) {
        if (activity.pendingDialogTag != null) {
            activity.dismissFragmentByTag(activity.pendingDialogTag);
            activity.pendingDialogTag = null;
        }
    }

    /**
     * Static accessors like these let the listener and runnable classes read and change activity
     * fields through a plain activity reference.
     */
    public static ConfirmDialog getActiveDialog(ProjectActivity activity) {
        return activity.activeDialog;
    }

    public static void setActiveDialog(ProjectActivity activity, ConfirmDialog dialog) {
        activity.activeDialog = dialog;
    }

    public static AdProgressDialog getProgressDialog(ProjectActivity activity) {
        return activity.progressDialog;
    }

    public static void setProgressDialog(ProjectActivity activity, AdProgressDialog dialog) {
        activity.progressDialog = dialog;
    }

    public static ProjectPanel getAdPanelPresenter(ProjectActivity activity) {
        return activity.adPanelPresenter;
    }

    public static ProjectPanel getHelpPanelPresenter(ProjectActivity activity) {
        return activity.helpPanelPresenter;
    }

    public static AppUpdateManager getAppUpdateManager(ProjectActivity activity) {
        return activity.appUpdateManager;
    }

    public static ExecutorService getIoExecutor(ProjectActivity activity) {
        return activity.ioExecutor;
    }

    public static PermissionCallback getPermissionCallback(ProjectActivity activity) {
        return activity.storagePermissionCallback;
    }

    public static void setStoragePermissionRequested(ProjectActivity activity, boolean requested) {
        activity.storagePermissionRequested = requested;
    }

    public static void setAdSkipped(ProjectActivity activity, boolean skipped) {
        activity.adSkipped = skipped;
    }

    /**
     * Reaches the list overload of onUpdate, which posts ProjectSyncRunnable to the UI thread.
     */
    public static void showProjectList(ProjectActivity activity, List<ClipInfo> list) {
        activity.onUpdate(list);
    }

    public static void showPanelAdForPresenter(ProjectActivity activity, ProjectPanel panel) {
        activity.showUpgradeDialogFor(panel);
    }

    public static void runRefreshAdPanels(ProjectActivity activity) {
        activity.runOnUiThreadShowAds();
    }

    /**
     * Resets the panels' ad counters through releasePanelViews.
     */
    public static void runRefreshAds(ProjectActivity activity) {
        activity.releasePanelViews();
    }

    public static void runShowTutorialAd(ProjectActivity activity) {
        activity.showHelpPageAd();
    }

    public static void runRefreshPanels(ProjectActivity activity) {
        activity.releasePanels();
    }

    public static void runRefreshOnPermissionGranted(ProjectActivity activity) {
        activity.refreshAfterUpdateCheck();
    }

    public static void runShowPanelAd(ProjectActivity activity) {
        activity.showPanelAdAfterCheck();
    }

    /**
     * This method and runShowAdOnResume below both call showPanelAdIfAllowed.
     */
    public static void runShowPanelAdOnce(ProjectActivity activity) {
        activity.showPanelAdIfAllowed();
    }

    public static void runShowAdOnResume(ProjectActivity activity) {
        activity.showPanelAdIfAllowed();
    }

    public static void runLoadBannerAd(ProjectActivity activity) {
        activity.loadLeaveAppBannerAd();
    }

    public static void runUpdateNotificationIcon(ProjectActivity activity) {
        activity.updateNotificationIcon();
    }

    public static void runUpdateShoppingCartVisibility(ProjectActivity activity) {
        activity.updateShoppingCartVisibility();
    }

    public static void runCheckPermissionState(ProjectActivity activity) {
        activity.checkStoragePermission();
    }

    public static void runOpenAppSettings(ProjectActivity activity) {
        activity.openAppDetailsSettings();
    }

    /**
     * This method and runShowRebuildDialog below both call loadProjectsAndAds, which does nothing
     * until ProjectManager is initialized.
     */
    public static void runShowAdNow(ProjectActivity activity) {
        activity.loadProjectsAndAds();
    }

    public static void runShowRebuildDialog(ProjectActivity activity) {
        activity.loadProjectsAndAds();
    }

    public static void runShowFreeTrialIfNeeded(ProjectActivity activity) {
        activity.showInterstitialIfNeeded();
    }

    public static void runShowGoToAppInfoDialog(ProjectActivity activity) {
        activity.showGoToAppInfoDialog();
    }

    public static void runShowStoragePermissionDialog(ProjectActivity activity) {
        activity.showStoragePermissionDialog();
    }

    /**
     * Wires the header and panel buttons to listener objects. setupAll needs the layout in place,
     * and the backup listener it adds is removed by unregisterListener from onDestroy.
     */
    public final class ClickHandlers {
        public final ProjectActivity activity = ProjectActivity.this;
        public final BackupManager.BackupStateListener listener = new ProjectLogoVisibilityListener(this);

        public ClickHandlers() {
        }

        /**
         * Each setup step except the logo assumes its views are present in the layout.
         */
        public void setupAll() {
            setupNotificationButton();
            setupVideoListButtons();
            setupHelpButtons();
            setupLogoClick();
            setupCartButtons();
        }

        public void unregisterListener() {
            BackupManager.removeListener(this.listener);
        }

        /**
         * Adds the backup state listener on each call. The logo click is wired only when the
         * layout contains the logo view.
         */
        public final void setupLogoClick() {
            BackupManager.addListener(this.listener);
            View logo = ProjectActivity.this.findViewById(R.id.cl_logo);
            if (logo != null) {
                logo.setOnClickListener(new ProjectTutorialClickListener(this));
            }
        }

        /**
         * One listener instance serves the help button in both the empty and non-empty panels.
         */
        public final void setupHelpButtons() {
            ProjectHelpClickListener projectHelpClickListener = new ProjectHelpClickListener(this);
            ProjectActivity.this.findViewById(R.id.empty_project_panel).findViewById(R.id.btn_help_img).setOnClickListener(projectHelpClickListener);
            ProjectActivity.this.findViewById(R.id.exist_project_panel).findViewById(R.id.btn_help_img).setOnClickListener(projectHelpClickListener);
        }

        /**
         * The cart button and the gift countdown button share one listener, so both lead to the
         * same action.
         */
        public final void setupCartButtons() {
            ProjectShoppingCartClickListener projectShoppingCartClickListener = new ProjectShoppingCartClickListener(this);
            ProjectActivity.this.findViewById(R.id.btn_shopping_cart).setOnClickListener(projectShoppingCartClickListener);
            ProjectActivity.this.findViewById(R.id.btn_full_version_gift_count_down).setOnClickListener(projectShoppingCartClickListener);
        }

        public final void setupNotificationButton() {
            ProjectNoticeClickListener projectNoticeClickListener = new ProjectNoticeClickListener(this);
            ProjectActivity.this.findViewById(R.id.btn_notification).setOnClickListener(projectNoticeClickListener);
        }

        /**
         * As with help, the video list button in each panel gets the same listener.
         */
        public final void setupVideoListButtons() {
            ProjectVideoListClickListener projectVideoListClickListener = new ProjectVideoListClickListener(this);
            ProjectActivity.this.findViewById(R.id.empty_project_panel).findViewById(R.id.btn_video_list_img).setOnClickListener(projectVideoListClickListener);
            ProjectActivity.this.findViewById(R.id.exist_project_panel).findViewById(R.id.btn_video_list_img).setOnClickListener(projectVideoListClickListener);
        }
    }
}
