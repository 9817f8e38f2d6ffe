package app.launch;

import app.iap.DeviceCapabilityManager;
import app.iap.FlurryAnalytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports each start of the app to analytics: the launch type SplashActivity recorded (new, upgrade or
 * repeat launch) and whether the start went through the consent gate.
 */
public class LaunchReporter {
    public static void report(boolean gdpr) {
        Map<String, String> params = new HashMap<>();
        params.put("launch_type", String.valueOf(DeviceCapabilityManager.getLaunchType()));
        params.put("gdpr", String.valueOf(gdpr));
        FlurryAnalytics.logEventWithParams("app_launch", params);
    }
}
