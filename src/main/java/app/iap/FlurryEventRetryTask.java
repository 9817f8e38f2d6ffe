/*
 * Runnable posted on the main looper by FlurryAnalytics.logEventWithParams after a failed
 * recording; it sends the stored event once more and only logs the status.
 */
package app.iap;

import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryEventRecordStatus;

import java.util.Map;

/**
 * Retry logging failed Flurry events.
 */
public class FlurryEventRetryTask implements Runnable {
    public final String eventName;
    public final Map   eventParams;

    public FlurryEventRetryTask(String name, Map params) {
        eventName   = name;
        eventParams = params;
    }

    @Override
    public void run() {
        final FlurryEventRecordStatus status = FlurryAgent.logEvent(eventName, eventParams);
        Log.d("AgentUtil", eventName + " status = " + status);
    }
}
