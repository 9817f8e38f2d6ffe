// Stand-in for the in2wow ad SDK's logger: formats the message and writes it to the Android log.
package com.in2wow.sdk.util;

import android.util.Log;

public final class Logger {
    private Logger() {
    }

    public static void log(String tag, String format, Object... args) {
        Log.d(tag, args.length == 0 ? format : String.format(format, args));
    }
}
