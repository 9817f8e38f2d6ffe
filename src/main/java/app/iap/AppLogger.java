package app.iap;

import android.content.Context;
import android.util.Log;

import app.diagnostics.FileLogger;

/** Logs caught problems to the app log (FileLogger) and reports exceptions to FlurryAnalytics. */
public final class AppLogger {
    private static final String TAG = "AppLogger";

    private AppLogger() {
    }

    /** Turns on writing the log to a file in debuggable builds. */
    public static void initLogger(Context context) {
        boolean debuggable = (context.getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        FileLogger.setEnabled(debuggable);
    }

    public static void log(String message) {
        FileLogger.info(TAG, message);
    }

    public static void logException(Throwable t) {
        FileLogger.errorWithThrowable(TAG, String.valueOf(t.getMessage()), t);
        FlurryAnalytics.logCaughtException(t.getClass().getSimpleName(), Log.getStackTraceString(t));
    }

    public static void logError(Throwable t) {
        logException(t);
    }

    public static void logHash(String algorithm, String value) {
        FileLogger.info(TAG, algorithm + ": " + value);
    }
}
