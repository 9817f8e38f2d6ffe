// Part of the Facebook Audience Network stand-in: there is no ad server here, so every load ends,
// after the caller returns, with AdError.NO_FILL given to the ad's listener at that moment.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

final class NoFill {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private NoFill() {
    }

    interface ListenerSource {
        AdListener currentListener();
    }

    static void report(final Ad ad, final ListenerSource source) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                AdListener listener = source.currentListener();
                if (listener != null) {
                    listener.onError(ad, AdError.NO_FILL);
                }
            }
        });
    }
}
