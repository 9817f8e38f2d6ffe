package com.torletro.powerdirector.notification.util;

import android.content.Context;

import app.cloud.api.util.DeviceIdUtil;

/**
 * What the push receiver keeps between messages (the last message id), in its own preferences
 * file, and the device id that old-style messages are addressed to.
 */
public class NotificationPrefs {
    public static final String PREFS_NAME = "notification";

    public static String getDeviceId(Context context) {
        return DeviceIdUtil.getDeviceId(context);
    }

    public static long getLong(String key, Long defaultValue, Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getLong(key, defaultValue);
    }

    public static void putLong(String key, Long value, Context context) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putLong(key, value).apply();
    }
}
