package app.diagnostics;

import android.os.SystemClock;
import android.util.Log;

public class NativeLibLoader {
    public static void loadLibraries(String... libNames) {
        for (String libName : libNames) {
            loadLibrary(libName);
        }
    }

    // Tries up to three times, pausing between failed attempts.
    public static void loadLibrary(String libName) {
        // A failure on the last attempt is logged, not rethrown: the splash goes on, and the media
        // classes load the library again where they use it (NativeLibraryLoader.load), failing there.
        for (int i = 0; i <= 2; i++) {
            try {
                System.loadLibrary(libName);
                return;
            } catch (UnsatisfiedLinkError e) {
                if (i < 2) {
                    SystemClock.sleep(100);
                } else {
                    Log.e("NativeLibLoader", "Cannot load native library " + libName, e);
                }
            }
        }
    }
}
