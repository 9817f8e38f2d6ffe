// Stand-in for Flurry analytics: sessions and events go nowhere; an event counts as recorded.
package com.flurry.android;

import android.content.Context;

import java.util.Map;

public final class FlurryAgent {
    private FlurryAgent() {
    }

    public static void init(Context context, String apiKey) {
    }

    public static void onStartSession(Context context) {
    }

    public static void onEndSession(Context context) {
    }

    public static FlurryEventRecordStatus logEvent(String eventName, Map<String, String> params) {
        return FlurryEventRecordStatus.kFlurryEventRecorded;
    }
}
