/*
 * Wraps Flurry analytics. The agent is started only when remote config, a build resource and a
 * non-debuggable build all allow it. Activity start and stop calls feed a counter of open
 * sessions, so the launch, background-return and exit events fire only when that count leaves or
 * returns to zero. Every session and event path checks flurryStarted first, so nothing is sent
 * unless initFlurry succeeded. Each event gets the current time and a launch_session stamp added,
 * and a failed recording is retried once after a short delay.
 */
package app.iap;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;
import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryEventRecordStatus;

import app.cloud.api.util.DeviceIdUtil;
import app.config.RemoteConfigHelper;
import app.diagnostics.DeviceInfoReport;
import app.util.SettingsStore;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Send Flurry Analytics.
 */
public class FlurryAnalytics {

    /**
     * Zero until the first session start in this process. It becomes 1 there and grows by one each
     * time all sessions close, and it forms the second half of the launchTimes stamp.
     */
    public static long sessionCount;
    /**
     * Persisted launch counter, loaded and increased once per process on the first session start.
     */
    public static long launchTimes;
    /**
     * Set only after FlurryAgent.init returns without throwing; it guards every session and event
     * method.
     */
    public static boolean flurryStarted = false;
    /**
     * Number of started activities not yet stopped; reset to 0 whenever a stop would take it below
     * 1.
     */
    public static int activeSessions = 0;
    /**
     * Length in milliseconds of the last completed foreground stretch.
     */
    public static long sessionDuration = 0L;
    /**
     * Wall-clock start of the current foreground stretch, set when activeSessions goes from 0 to
     * 1.
     */
    public static long sessionStartTime = 0L;

    /**
     * All three conditions must hold, so debuggable builds never report.
     */
    public static boolean isFlurryEnabled() {
        return "true".equals(RemoteConfigHelper.getString("is_flurry_enabled")) &&
                App.getBooleanRes(R.bool.CONFIG_ENABLE_FLURRY_ANALYTICS) &&
                !App.isDebuggable();
    }

    public static void initFlurry(Context context) {
        if (isFlurryEnabled()) {
            try {
                Log.v("AgentUtil", "FlurryAgent.init() " + System.identityHashCode(context));
                FlurryAgent.init(context, App.getStringRes(R.string.KEY_FLURRY_ANALYTICS));
                // Set before the result event is logged, because logEventWithParams drops events
                // while this flag is false.
                flurryStarted = true;

                final Map<String, String> data = new HashMap<>();
                data.put("result", "OK");
                logEventWithParams("initFlurry", data);
            } catch (Throwable throwable) {
                final Map<String, String> data = new HashMap<>();
                data.put("result", "NG, msg: " + throwable.getMessage());
                logEventWithParams("initFlurry", data);

                Log.e("AgentUtil", throwable.toString());
            }
        }
    }

    public static void onActivityStart(Context context) {
        startFlurrySession(context);
    }

    public static void startFlurrySession(Context context) {
        if (!flurryStarted) {
            return;
        }
        Log.v("AgentUtil", "FlurryAgent.onStartSession() " + System.identityHashCode(context));
        FlurryAgent.onStartSession(context);

        // A new foreground stretch begins only when no activity is counted.
        if (!(activeSessions > 0)) {
            activeSessions = 0;
            sessionStartTime = System.currentTimeMillis();
        }

        ++activeSessions;

        // sessionCount is 0 only before the first start, so this branch runs once per process: it
        // increments the stored launch count and sends first_launch_app with the device build
        // fields.
        if (sessionCount == 0) {
            sessionCount = 1;

            launchTimes = SettingsStore.getLong3("launchTimes", 0L, context);
            launchTimes += 1;
            SettingsStore.setLong("launchTimes", launchTimes, context);

            DeviceInfoReport.collectBuildProperties();

            final Map<String, String> data = new HashMap<>();
            data.put("SDK_INT", String.valueOf(Build.VERSION.SDK_INT));
            data.put("BRAND", Build.BRAND);
            data.put("MANUFACTURER", Build.MANUFACTURER);
            data.put("MODEL", Build.MODEL);
            data.put("PRODUCT", Build.PRODUCT);
            logEventWithParams("first_launch_app", data);

        } else {
            // Example: A starts (count 1, first launch), A stops (count 0, exit_app, sessionCount
            // 2), A starts again (count 1, so background_launch_app). A second activity starting
            // while A is open makes the count 2 and sends nothing.
            if (activeSessions == 1) {
                logSimpleEvent("background_launch_app");
            }
        }
    }

    public static void onActivityStop(Context context) {
        endFlurrySession(context);
    }

    public static void endFlurrySession(Context context) {
        if (!flurryStarted) {
            return;
        }

        --activeSessions;

        // Only the stop that brings the count to zero closes the stretch. It sends exit_app with
        // whole seconds since sessionStartTime (125400 ms gives "125") and advances sessionCount.
        if (!(activeSessions > 0)) {
            activeSessions = 0;

            sessionDuration = System.currentTimeMillis() - sessionStartTime;

            //---------------------- Flurry Analytics - exit_app ----------------------//
            Log.d("AgentUtil", "exit_app durationUsingApp = " + sessionDuration / 1000 + "sec");

            final Map<String, String> data = new HashMap<>();
            data.put("durationUsingApp", "" + sessionDuration / 1000);
            logEventWithParams("exit_app", data);

            ++sessionCount;
        }

        Log.v("AgentUtil", "FlurryAgent.onEndSession() " + System.identityHashCode(context));
        // Called on every stop, matching the onStartSession call made on every start.
        FlurryAgent.onEndSession(context);
    }

    public static void initAnalytics(Context context) {
        initFlurry(context);
    }

    public static void logInAppPurchaseDone(String sku, String fromWhat, String dayFromFirstLaunch,
                                            String localWeek) {
        //---------------------- Flurry Analytics - InAppPurchase_done ----------------------//
        Map<String, String> articleParams = new HashMap<String, String>();
        articleParams.put("sku", sku);
        articleParams.put("fromWhat", fromWhat);
        articleParams.put("dayFromFirstLaunch", dayFromFirstLaunch);
        articleParams.put("localWeek", localWeek);
        logEventWithParams("InAppPurchase_done", articleParams);
    }

    /**
     * Sends two events: one with separate fields and one with everything joined into a single
     * allInfo string such as "sku:x,fromWhat:y,error_code:z".
     */
    public static void logInAppPurchaseError(String sku, String fromWhat, String error_code) {
        //---------------------- Flurry Analytics - InAppPurchase_error ----------------------//
        Map<String, String> articleParams = new HashMap<String, String>();
        articleParams.put("sku", sku);
        articleParams.put("fromWhat", fromWhat);
        articleParams.put("error_code", error_code);
        logEventWithParams("InAppPurchase_error", articleParams);

        //---------------------- Flurry Analytics - InAppPurchase_error_detail ----------------------//
        articleParams = new HashMap<String, String>();
        String allInfo = "";
        allInfo += "sku:" + sku + ",";
        allInfo += "fromWhat:" + fromWhat + ",";
        allInfo += "error_code:" + error_code;
        articleParams.put("allInfo", allInfo);
        logEventWithParams("InAppPurchase_error_detail", articleParams);
    }

    public static void logSubscriptionDialog(String dialogName, String action, String fromWhat) {
        //---------------------- Flurry Analytics - subscription_dialog ----------------------//
        Map<String, String> articleParams = new HashMap<String, String>();
        String allInfo = "";
        allInfo += "dialogName:" + dialogName + ",";
        allInfo += "action:" + action + ",";
        allInfo += "fromWhat:" + fromWhat;
        articleParams.put("allInfo", allInfo);
        logEventWithParams("subscription_dialog", articleParams);
    }

    public static void logCrossPromote(String action, String appName) {
        //---------------------- Flurry Analytics - cross_promote ----------------------//
        Map<String, String> articleParams = new HashMap<String, String>();
        boolean networkAvailable = App.isNetworkAvailable();
        String allInfo = "";
        // Produces a string such as "isNetworkAvailable:YES_action:open_appName:foo".
        allInfo += String.format("isNetworkAvailable:%s_", (networkAvailable) ? ("YES") : ("NO"));
        allInfo += String.format("action:%s_", action);
        allInfo += String.format("appName:%s", appName);
        articleParams.put("allInfo", allInfo);
        logEventWithParams("cross_promote", articleParams);
    }

    /**
     * A null id, file, action or msg becomes "None", a missing file gives size -1, and a null
     * stage gives the event name "download_".
     */
    public static void logDownloadEvent(final String stage, final File file, final String downloadId, final String action, final String msg) {
        // Prepare the params
        final Map<String, String> params = new HashMap<>();
        final String fileInfo = "id: " + (downloadId == null ? "None" : downloadId) + ", name: " + (file != null ? file.toString() : "None") + ", size(Bytes): " + (file != null ? String.valueOf(file.length()) : "-1");
        final String actionInfo = "action: " + (action == null ? "None" : action) + ", msg: " + (msg == null ? "None" : msg);
        params.put("androidId", DeviceIdUtil.getAndroidId(App.getAppContext()));
        params.put("isSubscribing", IapManager.getInstance().hasActiveSubscription() ? "YES" : "NO");
        params.put("fileInfo", fileInfo);
        params.put("actionInfo", actionInfo);
        // Log with event name
        logEventWithParams("download_" + (stage == null ? "" : stage), params);
    }

    public static void logCaughtException(String usage, String debugMsg) {
        Map<String, String> articleParams = new HashMap<String, String>();
        articleParams.put("debugMsg", debugMsg);
        // The event name is the usage appended to "catch_exception_".
        logEventWithParams("catch_exception_" + usage, articleParams);
    }

    /** Event params **/
    public static void logEventWithParams(String eventName, Map<String, String> params) {
        if (!flurryStarted) {
            return;
        }
        Log.d("AgentUtil", "logEvent() " + eventName);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            Log.d("AgentUtil", "logEvent()  - " + entry.getKey() + " = " + entry.getValue());
        }

        // The caller's map is changed in place. These stamps are added after the debug dump, so
        // the dump shows only the caller's own fields.
        params.put("eventTime", "" + System.currentTimeMillis());
        // Stamped as "<launchTimes>_<sessionCount>"; for example "7_2" means the second foreground
        // stretch of the seventh launch.
        params.put("launchTimes", launchTimes + "" + "_" + sessionCount + "");

        FlurryEventRecordStatus status = FlurryAgent.logEvent(eventName, params);
        Log.d("AgentUtil", eventName + " status = " + status);

        // Retry once on the main thread if recording failed
        if (FlurryEventRecordStatus.kFlurryEventFailed == status) {
            // The retry reuses the same map, already stamped, so it reports the eventTime of the
            // first attempt.
            final Handler handler = new Handler(Looper.getMainLooper());
            final FlurryEventRetryTask task = new FlurryEventRetryTask(eventName, params);
            handler.postDelayed(task, 100l);
        }
    }

    public static void logSimpleEvent(String eventName) {
        if (!flurryStarted) {
            return;
        }

        // A fresh map is built, so no caller data is touched. There is no debug dump here, and the
        // retry waits 200 ms instead of 100 ms.
        Map<String, String> params = new HashMap<String, String>();

        params.put("eventTime", "" + System.currentTimeMillis());
        params.put("launchTimes", launchTimes + "" + "_" + sessionCount + "");

        FlurryEventRecordStatus status = FlurryAgent.logEvent(eventName, params);
        Log.d("AgentUtil", eventName + " status = " + status);

        // Retry once after a delay if recording failed
        if (FlurryEventRecordStatus.kFlurryEventFailed == status) {
            // A Handler built with no looper binds to the calling thread's looper, unlike the
            // main-looper handler in logEventWithParams.
            Handler handler = new Handler();
            Runnable task = new FlurryEventDelayedTask(eventName, params);
            handler.postDelayed(task, 200);
        }
    }
}
