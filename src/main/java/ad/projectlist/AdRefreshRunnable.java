/*
 * Runs one ad refresh for the EmptyProjectAdPanel held by its timer task. It passes that panel's
 * host and a new ArrayDeque built from its host queue to callAddOrUpdateNativeAdView, and logs any
 * exception instead of throwing it.
 */
package ad.projectlist;

import android.util.Log;

import java.util.ArrayDeque;

public class AdRefreshRunnable implements Runnable{

    public final AdRefreshTimerTask2 task;

    public AdRefreshRunnable(AdRefreshTimerTask2 task) {
        this.task = task;
    }

    @Override
    public void run() {
        try {
            EmptyProjectAdPanel.callAddOrUpdateNativeAdView(task.controller, EmptyProjectAdPanel.getHost(
                    task.controller), new ArrayDeque(EmptyProjectAdPanel.getHostQueue(
                    task.controller)), false, true, null);
        } catch (IllegalStateException exc) {
            // An IllegalStateException gets its own log line; any other exception is logged with
            // its message.
            Log.e(EmptyProjectAdPanel.getLogTag(), "mAadTimer is been canceled");
        } catch (Exception exc) {
            Log.e(EmptyProjectAdPanel.getLogTag(), (new StringBuilder("mAdTime error : ")).append(exc.getLocalizedMessage()).toString());
        }
    }
}
