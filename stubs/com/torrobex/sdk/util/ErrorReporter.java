// Stand-in for the in2wow ad SDK's ErrorReporter: a listener's failure is written to the Android log.
package com.torrobex.sdk.util;

import android.util.Log;

public final class ErrorReporter {
    private ErrorReporter() {
    }

    public static void report(Exception e) {
        Log.e("I2W", "Listener failed", e);
    }
}
