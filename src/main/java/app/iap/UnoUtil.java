/*
 * Wraps the UNO SDK. initialize() starts it only when the remote flag is_uno_enabled is "true" and
 * the app is not debuggable, then sends first-time, daily and optional subscription events. A
 * static initialized flag gates onStart, onStop and logEvent, which only log an error until init
 * succeeds, so initialize must run first. Events go out as JSON strings carrying "ver", and the
 * first-time and daily events are also sent through FlurryAnalytics with the same values.
 */
package app.iap;

import android.content.Context;
import android.util.Log;

import com.torletro.powerdirector.App;

import app.config.RemoteConfigHelper;
import app.account.AccountState;
import app.network.NetworkManager;
import app.uno.UnoSdk;
import app.util.SettingsStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class UnoUtil
{
    /**
     * Process-wide; becomes true once UnoSdk.init returns without throwing.
     */
    public static boolean initialized = false;
    /**
     * Set through setSubscribeOnInit, then read and reset by initialize after a successful init.
     */
    public static boolean subscribeOnInit = false;
    public static String productName;

    public static HashMap<Character, Character> charMap = new HashMap<>();

    public static void setSubscribeOnInit(boolean subscribeOnInit)
    {
        UnoUtil.subscribeOnInit = subscribeOnInit;
    }

    public static void initialize(Context context)
    {
        try
        {
            // The flag is compared as a string, so anything other than exactly "true", including
            // null or "TRUE", leaves UNO off. Debuggable builds are always excluded.
            boolean enabled = "true".equals(RemoteConfigHelper.getString("is_uno_enabled")) && !App.isDebuggable();

            if(enabled)
            {
                // Resolved once and cached in the static field, so later initialize calls reuse
                // it.
                if(productName == null)
                    productName = getProductName(context);

                Map<String, Object> props = buildProperties();

                UnoSdk.init(context, NetworkManager.getUnoDomain(), props);
                // Set only after UnoSdk.init returns. If init throws, the catch below logs the
                // error and the flag is not set here.
                initialized = true;
                Log.v("UNOUtil", "Initialize UNO was done.");

                // These reports run after the flag is set because logEvent drops events while it
                // is false.
                reportFirstTimeInit();
                reportDailyInit();

                // A subscription report requested before init is sent once here, then cleared so a
                // later initialize does not repeat it.
                if(subscribeOnInit)
                {
                    reportSubscription();
                    subscribeOnInit = false;
                }

            }
            else
            {
                Log.v("UNOUtil", "Initialize UNO was disable.");
            }

        }
        catch(Throwable t)
        {
            // Catching Throwable keeps any config or SDK failure, Errors included, from reaching
            // the caller; UNO just stays off.
            Log.e("UNOUtil", "Initialize UNO failed: " + t.toString());
        }
    }

    /**
     * Subscribers get their latest stored SKU queried as a "subs" product, with
     * SubscriptionReporter as the handler. Non-subscribers produce an Active_Free event at once.
     */
    public static void reportSubscription()
    {
        if(IapManager.getInstance().hasActiveSubscription())
        {
            String sku = SettingsStore.getLatestSubscribeSku();
            // A null or empty stored SKU sends nothing, not even the free event.
            if(sku != null && !sku.isEmpty())
            {
                ArrayList<String> getSkuList = new ArrayList<>();
                getSkuList.add(sku);

                final SubscriptionReporter reportSubscription = new SubscriptionReporter();
                IapManager.getInstance().querySubscriptions(getSkuList, "subs", reportSubscription);
            }
        }
        else
        {
            try
            {
                JSONObject root = new JSONObject();
                root.put("ver", "1");
                UnoUtil.logEvent("Active_Free", root.toString());
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    public static void onStart()
    {
        // Calls before a successful initialize are skipped with an error log rather than reaching
        // the SDK.
        if(!initialized)
        {
            Log.e("UNOUtil", "Skip onStart() since initialize was not done.");
            return;
        }

        UnoSdk.onStart();
    }

    public static void onStop()
    {
        if(!initialized)
        {
            Log.e("UNOUtil", "Skip onStop() since initialize was not done.");
            return;
        }
        // An IllegalStateException from the SDK is logged and passed to AppLogger instead of
        // propagating; other exceptions are not caught.
        try
        {
            UnoSdk.onStop();
        }
        catch(IllegalStateException e)
        {
            Log.e("UNOUtil", "onStop() failed, code stack:\n"
                    + Log.getStackTraceString(e));
            AppLogger.logException(e);
        }
    }

    public static void reportFirstTimeInit()
    {
        // The stored flag is cleared only after both sends succeed, so an exception leaves it set
        // and the next init tries again.
        if(SettingsStore.getFirstTimeSendInitUno())
        {
            // Version name and version code joined with a dot.
            String appVersion = App.getVersionName() + "." + App.getVersionCode();

            try
            {
                JSONObject root = new JSONObject();
                root.put("app_version", appVersion);
                root.put("ver", "1");
                UnoUtil.logEvent("First_Time_Init_UNO", root.toString());

                Map<String, String> params = new HashMap<>();
                params.put("app_version", appVersion);
                FlurryAnalytics.logEventWithParams("First_Time_Init_UNO", params);

                SettingsStore.setFirstTimeSendInitUno(false);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    public static void reportDailyInit()
    {
        long now = System.currentTimeMillis();
        // 86400000 ms is 24 × 60 × 60 × 1000, one day. With the last report at time t, a call at t
        // + 23 h skips and one at t + 24 h sends.
        if(now - App.getDailyInitTime(0L) >= 86400000L)
        {
            String appVersion = App.getVersionName() + "." + App.getVersionCode();
            String buildType;
            String userType;

            // IAP is checked first, so a build with IAP upgrade enabled is classed IAP even if it
            // is also bundled.
            if(IapManager.isIapUpgradeEnabled())
            {
                buildType = "IAP";
            }
            else if(AccountState.isBundled())
            {
                buildType = "BUNDLE";
            }
            else
            {
                buildType = "UNKNOWN";
            }

            if("IAP".equals(buildType))
            {
                boolean upgraded = IapManager.isUpgradeUnlocked();
                boolean subscribing = IapManager.getInstance().hasActiveSubscription();

                // The combined case is tested first; for example upgraded true and subscribing
                // false gives UPGRADED, and both false gives FREE.
                if(upgraded && subscribing)
                    userType = "UPGRADED_SUBSCRIBING";
                else if(upgraded)
                    userType = "UPGRADED";
                else if(subscribing)
                    userType = "IAP_SUBSCRIBING";
                else
                    userType = "FREE";
            }
            else if("BUNDLE".equals(buildType))
            {
                boolean activated = AccountState.isActivated();
                boolean subscribing = IapManager.getInstance().hasActiveSubscription();

                // Same pattern for bundles: activated and subscribing gives ACTIVATED_SUBSCRIBING,
                // and neither gives NOT_ACTIVATED.
                if(activated && subscribing)
                    userType = "ACTIVATED_SUBSCRIBING";
                else if(activated)
                    userType = "ACTIVATED";
                else if(subscribing)
                    userType = "BUNDLE_SUBSCRIBING";
                else
                    userType = "NOT_ACTIVATED";
            }
            else
            {
                userType = "UNDEFINED";
            }

            try
            {
                JSONObject root = new JSONObject();
                root.put("app_version", appVersion);
                root.put("build_type", buildType);
                root.put("user_type", userType);
                root.put("ver", "1");
                UnoUtil.logEvent("Daily_Init_UNO", root.toString());

                Map<String, String> params = new HashMap<>();
                params.put("app_version", appVersion);
                params.put("build_type", buildType);
                params.put("user_type", userType);
                FlurryAnalytics.logEventWithParams("Daily_Init_UNO", params);

                // Stores the time taken before sending and is reached only if both sends succeed,
                // so a failure leaves the old time and the next init retries.
                App.setDailyInitTime(now);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Forwards a key and JSON string to UnoSdk. Before initialization it only logs an error, so
     * the event is lost, not queued.
     */
    public static void logEvent(String key, String value)
    {
        if(!initialized)
        {
            Log.e("UNOUtil", "Skip logEvent() since initialize was not done.");
            return;
        }

        UnoSdk.logEvent(key, value);

        Log.v("UNOUtil", "logEvent(), key: " + key + ", value: " + value);
    }

    public static Map<String, Object> buildProperties()
    {
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("PRODUCT", productName);
        // Holds the Locale object itself, not a language string.
        properties.put("LANGUAGE", Locale.getDefault());

        return properties;
    }

    public static boolean isInitialized()
    {
        return initialized;
    }

    /**
     * Ignores the context and returns a fixed product name.
     */
    public static String getProductName(Context context)
    {
        return "PowerDirector Mobile for Android";
    }
}
