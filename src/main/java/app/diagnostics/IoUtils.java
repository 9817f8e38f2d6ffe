package app.diagnostics;

import android.util.Log;

/** Closes streams, cursors and descriptors without letting a failure of close() reach the caller. */
public final class IoUtils {
    private static final String TAG = "IoUtils";

    private IoUtils() {
    }

    /** Closes the resource if it is not null; a failure is logged. */
    public static void close(AutoCloseable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (Exception e) {
            Log.w(TAG, "close failed", e);
        }
    }

    /** Closes the resource if it is not null; a failure is ignored. */
    public static void closeQuietly(AutoCloseable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (Exception ignored) {
        }
    }
}
