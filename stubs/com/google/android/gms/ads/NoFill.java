// Part of the Google Mobile Ads stand-in: there is no ad server here, so every load ends, after the
// caller returns, with ERROR_CODE_NO_FILL given to the listener set at that moment.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public final class NoFill {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private NoFill() {
    }

    public static void report(Runnable delivery) {
        MAIN.post(delivery);
    }
}
