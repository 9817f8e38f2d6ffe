/*
 * Asks the activity manager service for two device facts: total memory in kilobytes and the OpenGL
 * ES version.
 */
package app.render;

import android.app.ActivityManager;
import android.content.Context;

/**
 * The device's total memory (in KB) and its OpenGL ES version.
 */
public final class MemoryInfo {
    private MemoryInfo() {}

    public static long getTotalMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        // totalMem is in bytes, so 2,147,483,648 gives 2,097,152 KB.
        return info.totalMem / 1024;
    }

    public static int getGlEsVersion(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The platform packs the major version into the upper 16 bits and the minor version into
        // the lower 16 bits.
        return am.getDeviceConfigurationInfo().reqGlEsVersion;
    }
}
