/*
 * Runnable posted by FlurryAnalytics.logSimpleEvent after a failed recording; it records the
 * stored event once more and only logs the returned status, with no further retry.
 */
package app.iap;

import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryEventRecordStatus;

import java.util.Map;

/**
 * Logging Flurry events with a delay.
 */
public class FlurryEventDelayedTask implements Runnable {
    public final String eventName;
    public final Map   eventParams;

    public FlurryEventDelayedTask(String name, Map params) {
        eventName   = name;
        eventParams = params;
    }

    @Override
    public void run() {
        final FlurryEventRecordStatus status = FlurryAgent.logEvent(eventName, eventParams);
        Log.d("AgentUtil", eventName + " status = " + status);
    }
}
