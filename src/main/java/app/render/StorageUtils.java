package app.render;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.RectF;
import android.media.MediaFormat;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * Storage space and device facts the editor and producer ask about: free space, storage state,
 * screen class, and the device quirks the media code allows for (none are known here, so each
 * quirk answers "no").
 */
public final class StorageUtils {
    /** Below this much free space on the data partition, storage counts as low. */
    private static final long LOW_STORAGE_BYTES = 100L * 1024 * 1024;

    private StorageUtils() {
    }

    /** Bytes available to the app on the file system holding path; 0 when it cannot be read. */
    public static long getAvailableBytes(String path) {
        try {
            return new StatFs(path).getAvailableBytes();
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    public static long getAvailableSpace(String path) {
        return getAvailableBytes(path);
    }

    /** Free bytes on the file system holding path, including those reserved for the system. */
    public static long getFreeSpace(String path) {
        try {
            return new StatFs(path).getFreeBytes();
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    /** Total size of the data partition in whole gigabytes. */
    public static long getTotalGb() {
        return new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes() / (1024L * 1024 * 1024);
    }

    public static boolean isStorageLow() {
        return getAvailableBytes(Environment.getDataDirectory().getPath()) < LOW_STORAGE_BYTES;
    }

    public static boolean isLowStorage(Context context) {
        return isStorageLow();
    }

    /** True when shared storage is mounted for reading and writing. */
    public static boolean isAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isStorageAvailable(Context context) {
        return isAvailable();
    }

    /** The app's external cache folder, else its internal one; null when neither exists. */
    public static File getAvailableCacheDir(Context context) {
        File dir = isAvailable() ? context.getExternalCacheDir() : null;
        return dir != null ? dir : context.getCacheDir();
    }

    /** True on large and extra-large screens. */
    public static boolean isTablet(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isTabletScreen(Context context) {
        return isTablet(context);
    }

    public static boolean isLargeScreen(Context context) {
        return isTablet(context);
    }

    public static boolean isLargeLayout(Context context) {
        return isTablet(context);
    }

    /** Device quirk: the title resize area keeps its touches. */
    public static boolean isEnabled() {
        return false;
    }

    /** Device quirk: the dialog font picker on small screens too. */
    public static boolean isFeatureEnabled() {
        return false;
    }

    /** Device quirk: media sort by modification date, for galleries without a taken date. */
    public static boolean useDateModified() {
        return false;
    }

    /** Device quirk: the encoder needs sizes aligned. */
    public static boolean needsEncoderAlignment() {
        return false;
    }

    /** Device quirk: compress the producer's temporary files. */
    public static boolean isCompressTempFile() {
        return false;
    }

    /** Whether to decode the format in software; with no quirk known, the caller's choice stands. */
    public static boolean preferSoftware(MediaFormat format, boolean software) {
        return software;
    }

    /** The part of a decoded frame to show, in texture coordinates: the whole frame. */
    public static RectF calculateCropRect(int width, int height, boolean frameBuffer) {
        return new RectF(0f, 0f, 1f, 1f);
    }
}
