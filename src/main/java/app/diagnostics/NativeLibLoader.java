package app.diagnostics;

import android.os.SystemClock;

public class NativeLibLoader {
    public static void loadLibraries(String... libNames) {
        for (String libName : libNames) {
            loadLibrary(libName);
        }
    }

    // Tries up to three times, pausing between failed attempts.
    public static void loadLibrary(String libName) {
        // A failure on the last attempt is not rethrown. The caller sees a normal return even if
        // the library never loaded.
        for (int i = 0; i <= 2; i++) {
            try {
                System.loadLibrary(libName);
                return;
            } catch (UnsatisfiedLinkError e) {
                if (i < 2) {
                    SystemClock.sleep(100);
                }
            }
        }
    }
}
