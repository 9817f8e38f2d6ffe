package app.device;

import android.content.Context;
import android.content.pm.PackageManager;

/** Tells whether the app runs on a Chromebook (ChromeOS's Android runtime). */
public final class ChromebookDetector {
    private ChromebookDetector() {
    }

    public static boolean isChromebook(Context context) {
        PackageManager pm = context.getPackageManager();
        return pm.hasSystemFeature("org.chromium.arc") || pm.hasSystemFeature("org.chromium.arc.device_management");
    }
}
