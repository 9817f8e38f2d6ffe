/*
 * A splash screen that waits for GDPR consent, starts the SDKs, runs background warm-up tasks and
 * then opens either the notice page or the project page. onCreate asks GdprManager for a consent
 * status and calls startLaunchOnce only when that status is None. startLaunchOnce registers the
 * receiver, sets up the layout and SDKs, and routes the launch. startInitTasks runs five
 * ListenerAsyncTasks on a three-thread pool alongside a timeout timer and may preload an ad.
 * navigateToNextPage leaves only after every task has reported through onTaskFinished and either
 * the ad is ready or the timer has finished. The flags tasksFinished, adReady, timerFinished and
 * startPending carry state between these callbacks.
 */
package com.torletro.powerdirector.splash;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.gdpr.GdprManager;
import app.gdpr.GdprManager.ConsentStatus;
import app.config.RemoteConfigHelper;
import app.editor.BaseActivity;
import app.editor.EventBus;
import app.network.NetworkManager;
import app.splash.callbacks.AdBannerWarmupTask;
import app.splash.callbacks.ContainerWaitTask;
import app.splash.callbacks.GdprConsentListener;
import app.splash.callbacks.ListenerAsyncTask;
import app.splash.callbacks.ListenerAsyncTask.TaskListener;
import app.splash.callbacks.NativeLibLoadTask;
import app.splash.callbacks.PipDecoderDetectTask;
import app.splash.callbacks.SleepTask;
import app.splash.callbacks.ShowProgressRunnable;
import app.splash.callbacks.SplashProgressTimer;
import app.splash.callbacks.SplashAdListener;
import app.splash.callbacks.SplashFinishTask;
import app.splash.callbacks.SplashReceiver;
import app.iap.AppLogger;
import app.iap.AdPreloader;
import app.iap.FlurryAnalytics;
import app.iap.DeviceCapabilityManager;
import app.iap.ProUtil;
import app.iap.Analytics;
import app.core.util.CommonUtil;
import app.cloud.api.net.NetworkUtils;
import app.launch.LaunchReporter;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.notification.activity.NoticeActivity;
import com.torletro.powerdirector.project.ProjectActivity;
import com.google.android.gms.ads.MobileAds;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class SplashActivity extends BaseActivity implements TaskListener {
    public static final String TAG = SplashActivity.class.getSimpleName();
    /**
     * Set when navigation was tried while the activity was not active for ads; onStart tries
     * navigation again whenever this is true.
     */
    public boolean startPending = false;
    /**
     * Starts as an empty string rather than null, so the equals checks in isNotificationTarget and
     * navigateToNextPage work before any intent extra is read.
     */
    public String targetPageType = "";
    public String targetNotificationId = null;
    /**
     * Lets startLaunchOnce run its body once per activity instance, no matter how many times it is
     * called.
     */
    public AtomicBoolean initialized = new AtomicBoolean(false);
    public long startTime;
    /**
     * Holds the tasks still running; onTaskFinished removes each one, and the set becoming empty
     * is what sets tasksFinished.
     */
    public final HashSet<ListenerAsyncTask> pendingTasks = new HashSet<>();
    public final Runnable navigateRunnable = new ShowProgressRunnable(this);

    /**
     * All three gates start true and are cleared only inside startInitTasks, so they hold back
     * navigation only after initialization has begun.
     */
    public boolean tasksFinished = true;
    public boolean adReady = true;
    public boolean timerFinished = true;
    public ProgressBar progressBar = null;
    public TextView progressText = null;
    public long timeoutMillis = 0;
    public CountDownTimer timeoutTimer = null;

    public BroadcastReceiver broadcastReceiver;
    public AtomicBoolean started = new AtomicBoolean(false);

    public enum LaunchState {
        NEW_LAUNCH(0), UPGRADE_LAUNCH(1), HAD_LAUNCH(999);

        public int code;
        LaunchState(int code) {
            this.code = code;
        }

        @Override
        public String toString() {
            // Returns the numeric code, so setLaunchType stores text such as "0" or "999" rather
            // than the constant name.
            return String.valueOf(code);
        }
    }

    /**
     * Compares the stored pip-capability version with App.getVersionName(). A null or empty value
     * gives NEW_LAUNCH ("0"), a different value gives UPGRADE_LAUNCH ("1"), and an equal value
     * keeps HAD_LAUNCH ("999").
     */
    public final void recordLaunchType() {
        LaunchState launchType = LaunchState.HAD_LAUNCH;

        String pipCapabilityLastVersion = DeviceCapabilityManager.getLatestCheckedPipCapability();
        if (pipCapabilityLastVersion == null || pipCapabilityLastVersion.isEmpty()) {
            //Latest record pipCapabilityLastVersion is null, set as a new Launch.
            launchType = LaunchState.NEW_LAUNCH;
        } else if (!App.getVersionName().equals(DeviceCapabilityManager.getLatestCheckedPipCapability())) {
            //App is Updated, pipCapabilityLastVersion 與 current App Version 不同
            launchType = LaunchState.UPGRADE_LAUNCH;
        }
        //Launch type 新安裝初次進入是0 、OTA是1。
        DeviceCapabilityManager.setLaunchType(launchType.toString());
    }

    public final void startInitTasks() {
        // A second call returns here, so the tasks and timer are never started twice.
        if (started.get()) return;
        started.set(true);

        timeoutMillis = RemoteConfigHelper.getLong("timeout_navigate_to_next_page");
        // The timer must exist before startTimeoutTimer is called, since that method does nothing
        // when timeoutTimer is null; its ticks come every 1000 ms across the remote-config
        // timeout.
        timeoutTimer = new SplashProgressTimer(this, timeoutMillis, 1000L);

        // A started preload clears adReady, so navigateToNextPage then waits for either the ad or
        // the timeout.
        if (shouldPreloadAds()) {
            setWaitingText(App.getStringRes(R.string.progress_load_setting));
            adReady = false;
        }
        startTime = System.currentTimeMillis();

        startTimeoutTimer();

        // Five tasks share three threads, so two of them wait in the queue until a thread is free.
        final ExecutorService executorService = Executors.newFixedThreadPool(3);

        // Cleared before any task is created, so a navigation attempt from the timer or the
        // runnable waits for the tasks.
        tasksFinished = false;
        ListenerAsyncTask adBannerWarmupTask = new AdBannerWarmupTask(getApplicationContext());
        adBannerWarmupTask.setListener(SplashActivity.this);
        pendingTasks.add(adBannerWarmupTask);
        ListenerAsyncTask sleepTask = new SleepTask(1500L);
        sleepTask.setListener(SplashActivity.this);
        pendingTasks.add(sleepTask);
        ListenerAsyncTask nativeLibLoadTask = new NativeLibLoadTask();
        nativeLibLoadTask.setListener(SplashActivity.this);
        pendingTasks.add(nativeLibLoadTask);
        ListenerAsyncTask containerWaitTask = new ContainerWaitTask(2500L);
        containerWaitTask.setListener(SplashActivity.this);
        pendingTasks.add(containerWaitTask);
        ListenerAsyncTask pipDecoderDetectTask = new PipDecoderDetectTask(getApplicationContext());
        pipDecoderDetectTask.setListener(SplashActivity.this);
        pendingTasks.add(pipDecoderDetectTask);

        recordLaunchType();

        setWaitingText(App.getStringRes(R.string.progress_optimize_application));

        // All five tasks are already in pendingTasks before the first one starts, so
        // onTaskFinished cannot find the set empty until the last task reports.
        for (ListenerAsyncTask task : pendingTasks) {
            task.executeOnExecutor(executorService);
        }
        // Queued tasks still run; the idle threads end once the queue drains.
        executorService.shutdown();

        reportDeviceCountry();
        // Runs navigateRunnable once directly; onDestroy removes this same runnable from the main
        // handler.
        navigateRunnable.run();
    }

    /**
     * Compares the hash of the certificate string with one fixed value and reports "Official" or
     * "Re-Packed", adding " (rooted)" when App.isDebuggable() is true. A null certificate counts
     * as no match, and apkCert is then passed to logHash as null.
     */
    public final void reportApkCert() {
        String apkCert = CommonUtil.getApkCert(getApplicationContext());
        boolean isValidCert = false;
        if(apkCert != null){
            switch(apkCert.hashCode()){
                case 390967794:
                    isValidCert = true;
            }
        }
        String message = isValidCert ? "Official" : "Re-Packed";
        message = App.isDebuggable() ? message + " (rooted)" : message;
        Analytics.reportError("App", "APK Cert.", message);

        if (!isValidCert) {
            AppLogger.logHash("SHA1", apkCert);
        }
    }

    // GDPR begin
    ///////////////////////////////////////////////////////////////////////////////
    public final ConsentStatus getGdprPageType() {
        // The status is returned unchanged; the branches below only log which one it was.
        ConsentStatus showingPageType = GdprManager.initGdpr(this, "PowerDirector Mobile for Android");
        if(showingPageType == ConsentStatus.None) {
            Log.v(TAG, "GDPRHandler.getShowingPageType: None");
        }
        else if(showingPageType == ConsentStatus.Privacy_Policy_Changed) {
            Log.v(TAG, "GDPRHandler.getShowingPageType: Privacy_Policy_Changed");
        }
        else if(showingPageType == ConsentStatus.Privacy_Policy_Checking_Expired) {
            Log.v(TAG, "GDPRHandler.getShowingPageType: Privacy_Policy_Checking_Expired");
        }
        else if(showingPageType == ConsentStatus.First_Launch) {
            Log.v(TAG, "GDPRHandler.getShowingPageType: First_Launch");
        }
        else {
            Log.v(TAG, "GDPRHandler.getShowingPageType: unknown!");
        }

        return showingPageType;
    }

    ///////////////////////////////////////////////////////////////////////////////
    // GDPR end

    public final void readIntentExtras() {
        // The extras are copied only when a page type is present, and the notification id is read
        // only together with it; otherwise the defaults stay in place.
        Intent dataIn = getIntent();
        if (dataIn != null) {
            String targetPageType = dataIn.getStringExtra("SPLASH_TARGET_PAGE_TYPE");
            // The notification intent data.
            if (!CommonUtil.isNullOrEmpty(targetPageType)) {
                this.targetPageType = targetPageType;
                this.targetNotificationId = dataIn.getStringExtra("SPLASH_TARGET_NOTIFICATION_ID");
            }
        }
    }

    /**
     * Runs network, logging, analytics and ad initialization before the certificate report; the
     * crash flag throws only after all of these have run.
     */
    public final void initSdks() {
        NetworkManager.getInstance().runInitTask();
        AppLogger.initLogger(this);
        FlurryAnalytics.initAnalytics(this);

        MobileAds.initialize(App.getAppContext(), App.getInstance().getResources().getString(R.string.KEY_AD_MOB_APP_ID));
        reportApkCert();

        if (App.DebugFlags.isCrashFlagSet())
            throw new RuntimeException("this is a crash test!");
    }

    /**
     * readIntentExtras must come first, because isNotificationTarget depends on targetPageType. On
     * the normal path the tasks start here only while App.remoteConfigSyncing is true; otherwise
     * nothing is started by this method.
     */
    public final void handleLaunchRoute() {
        readIntentExtras();
        // Main Activity should never enter with startup Intent flag of FLAG_ACTIVITY_BROUGHT_TO_FRONT
        if (shouldFinishOnLaunch()) {
            // If this Activity was started from notification,
            // navigate to correct target page first, then finish it directly.
            if (isNotificationTarget()) {
                navigateOnUiThread();
            } else {
                finish();
            }
        } else {
            if (App.remoteConfigSyncing.get()) {
                startInitTasks();
            }
        }
    }

    /**
     * For example, if the task root is relaunched with FLAG_ACTIVITY_BROUGHT_TO_FRONT set, this
     * still returns true.
     */
    public final boolean shouldFinishOnLaunch() {
        //finish the activity if we are not the root of the task or we were
        // brought to foreground rather than launched
        return !isTaskRoot() || (getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // For any status other than None, launch does not start here; onStart instead installs a
        // GdprConsentListener through the base class.
        final ConsentStatus showingPageType = getGdprPageType();
        if (showingPageType == ConsentStatus.None) {
            startLaunchOnce(false);
        }
    }

    public final void startLaunchOnce(boolean unused) {
        // The layout must be set before handleLaunchRoute, because startInitTasks writes the
        // waiting text into views that setSplashLayout binds.
        if(initialized.compareAndSet(false, true)) {
            registerBroadcastReceiver();
            setSplashLayout();
            initSdks();
            handleLaunchRoute();
            reportLaunchState(true);
        }
    }

    public final void reportLaunchState(boolean gdpr) {
        LaunchReporter.report(gdpr);
    }

    @Override
    public void onStart() {
        // The consent callback is installed before super.onStart so that it is in place during the
        // base class's start handling.
        super.setGdprCallback(new GdprConsentListener(this));
        super.onStart();
        if(startPending) {
            navigateOnUiThread();
        }
    }

    /**
     * Posts an EventBus ACTION_ROTATE event and then logs the SIM country to analytics. Any
     * exception, such as a null TelephonyManager, is swallowed and ends the report.
     */
    public final void reportDeviceCountry() {
        try {
            TelephonyManager telMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            String countryCodeValueLocalSim = telMgr.getSimCountryIso();
            if (CommonUtil.isNullOrEmpty(countryCodeValueLocalSim)) {
                //If the infomtion of countryCodeValueSim cannot be read or not present, skip the report.
                return;
            }

            EventBus.postEvent(EventBus.EventType.ACTION_ROTATE);

            //LocalSim
            Map<String, String> sendEvent = new HashMap<>();
            sendEvent.put("Country", countryCodeValueLocalSim);
            FlurryAnalytics.logEventWithParams("device_info", sendEvent);

        } catch (Exception e) {
            // do nothing
        }
    }


    /**
     * The gates are checked in order. For example, with tasksFinished true, adReady false and
     * timerFinished false, the method waits; once the ad is ready or the timer has finished, it
     * goes on to navigate.
     */
    public final void navigateToNextPage() {
        if (isFinishing()) {
            Log.d(TAG, "User has no patience and exit Activity during initialize tasks.");
            return;
        }

        if(!isActiveForAds()) {
            Log.d(TAG, "Activity was inactive, wait for onResume.");
            startPending = true;
            return;
        }

        if (!tasksFinished) {
            Log.d(TAG, "Wait handling task.");
            return;
        } else if (!adReady && !timerFinished) {
            Log.d(TAG, "Wait preloading Ad event.");
            return;
        } else {
            // If navigation wins the race against the timeout, the timer is cancelled and marked
            // finished, so no later tick or finish callback acts on it.
            if (timeoutTimer != null) {
                if (!timerFinished) {
                    timeoutTimer.cancel();
                    timerFinished = true;
                }
                timeoutTimer = null;
            }
            // Because tasksFinished is true here, updateProgress accepts the value 100.
            updateProgress(100);
        }

        Intent intent;
        if (targetPageType.equals("NOTIFICATION")) {
            // notification page
            intent = new Intent(getApplicationContext(), NoticeActivity.class);
            intent.putExtra("intentExtraIsPushNotification", true);
            intent.putExtra("intentExtraPushNotificationId", targetNotificationId);
        } else {
            intent = new Intent(getApplicationContext(), ProjectActivity.class);
        }
        startActivity(intent);
        finish();
    }

    public final void navigateOnUiThread() {
        // Hands navigation to SplashFinishTask on the UI thread, so callbacks from worker threads
        // never touch views directly.
        runOnUiThread(new SplashFinishTask(this));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes any posted navigateRunnable so it cannot run against a destroyed activity.
        getMainHandler().removeCallbacks(navigateRunnable);
        unregisterBroadcastReceiver();
    }

    public final boolean isNotificationTarget() {
        return targetPageType.equals("NOTIFICATION");
    }

    public final boolean shouldPreloadAds() {
        // Pro users and devices without a network never preload, so adReady stays true for them;
        // otherwise the return value of AdPreloader.preloadAd decides.
        if(ProUtil.canUseProFeatures())
            return false;

        // Do we have network?
        if (getApplicationContext() == null || !NetworkUtils.isNetworkConnected(getApplicationContext()))
            return false;

        return AdPreloader.preloadAd("ADs_type_setting_project_list", false, new SplashAdListener(this));
    }

    public final void registerBroadcastReceiver() {
        // The null check makes repeated calls register only one receiver.
        if(broadcastReceiver == null) {
            broadcastReceiver = new SplashReceiver(this);
            registerReceiver(broadcastReceiver, new IntentFilter(App.detectCapabilityAction));
        }
    }

    public final void hideDuplicateSubtitle() {
        TextView splash_Title = (TextView)findViewById(R.id.splash_Title);
        TextView splash_Subtitel = (TextView)findViewById(R.id.splash_Subtitle);

        // INVISIBLE, unlike GONE, keeps the subtitle's space, so the layout does not shift when it
        // is hidden.
        if( splash_Subtitel.getText().equals(splash_Title.getText()) ) {
            splash_Subtitel.setVisibility(View.INVISIBLE);
        }
    }

    public final void setSplashLayout() {
        setContentView(R.layout.activity_splash);
        hideDuplicateSubtitle();
        bindProgressViews();
    }

    public final void bindProgressViews() {
        progressBar = (ProgressBar) findViewById(R.id.splashWaitingProgress);
        progressText = (TextView)findViewById(R.id.splashWaitingProgressText);
        progressBar.setProgress(0);
    }

    public final void startTimeoutTimer() {
        if (timeoutTimer == null) {
            return;
        }

        // The flag is cleared just before the timer starts, so the ad gate in navigateToNextPage
        // waits for the timer to finish.
        timerFinished = false;
        timeoutTimer.start();
    }

    public final void unregisterBroadcastReceiver() {
        if(broadcastReceiver == null) {
            return;
        }

        unregisterReceiver(broadcastReceiver);
        // Cleared so that a repeated call returns early and registerBroadcastReceiver can register
        // again.
        broadcastReceiver = null;
    }

    public final void setWaitingText(CharSequence str) {
        // progressText is null until bindProgressViews runs, and text set before then is dropped.
        if (progressText == null)  return;
        progressText.setText(str);
    }

    public final void updateProgress(int value) {
        if (progressBar == null)
            return;
        // A full bar is shown only after all tasks are done; smaller values always pass.
        if (value == 100 && !tasksFinished)
            return;

        progressBar.setProgress(value);
    }

    @Override
    public void onTaskFinished(ListenerAsyncTask task) {
        // Removing a task that is not in the set leaves it unchanged; if the set is already empty,
        // navigation is requested again.
        pendingTasks.remove(task);
        if (pendingTasks.isEmpty()) {
            tasksFinished = true;
            navigateOnUiThread();
        }
    }
}
