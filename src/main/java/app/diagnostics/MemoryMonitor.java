package app.diagnostics;

import android.util.Log;

/** Logs the memory state and asks the VM to give memory back when it runs short. */
public final class MemoryMonitor {
    private static final String TAG = "MemoryMonitor";
    /** Share of the maximum heap above which check() reclaims memory. */
    private static final float HIGH_USE = 0.8f;

    private MemoryMonitor() {
    }

    public static void logMemoryInfo() {
        Log.w(TAG, StringUtils.getMemoryInfo());
    }

    /** Reclaims memory when the heap is more than 80% used; returns whether it did. */
    public static boolean check() {
        Runtime rt = Runtime.getRuntime();
        long used = rt.totalMemory() - rt.freeMemory();
        if (used > rt.maxMemory() * HIGH_USE) {
            logMemoryInfo();
            trimMemory();
            return true;
        }
        return false;
    }

    public static void trimMemory() {
        System.gc();
        System.runFinalization();
    }

    public static void release() {
        trimMemory();
    }

    public static void onOutOfMemory() {
        logMemoryInfo();
        trimMemory();
    }

    public static void handleOutOfMemory() {
        onOutOfMemory();
    }
}
