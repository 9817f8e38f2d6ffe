/*
 * Reads the remote config key "app_upgrade_mode" and compares it with two fixed values. Each
 * method fetches the value anew, and a null or empty value always gives false.
 */
package app.editor;

import app.config.RemoteConfigHelper;
import app.diagnostics.StringUtils;

public class UpgradeMode {
    public static boolean isQSubscribe() {
        String configString = RemoteConfigHelper.getString2("app_upgrade_mode");
        return configString != null && !StringUtils.isEmpty(configString) && "q_subscribe".equals(configString);
    }

    public static boolean isFullSubscribe() {
        String configString = RemoteConfigHelper.getString2("app_upgrade_mode");
        return configString != null && !StringUtils.isEmpty(configString) && "full_subscribe".equals(configString);
    }

    /**
     * True exactly when either check above would be. "q_subscribe" or "full_subscribe" gives true;
     * any other text gives false.
     */
    public static boolean isSubscribed() {
        String configString = RemoteConfigHelper.getString2("app_upgrade_mode");
        if (configString == null || StringUtils.isEmpty(configString)) {
            return false;
        }
        if ("q_subscribe".equals(configString)) {
            return true;
        }
        return "full_subscribe".equals(configString);
    }
}
