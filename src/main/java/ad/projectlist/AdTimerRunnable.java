/*
 * Performs a timed native-ad refresh on the main thread. It cancels its timer task and re-queries
 * the panel. The panel's host queue is passed as a copy because the error path polls the candidate
 * queue, which would otherwise consume the panel's own queue.
 */
package ad.projectlist;

import android.util.Log;

import java.util.ArrayDeque;

public class AdTimerRunnable implements Runnable {
    public final AdRefreshTimerTask task;

    public AdTimerRunnable(AdRefreshTimerTask adRefreshTimerTask) {
        task = adRefreshTimerTask;
    }

    @Override
    public void run() {
        try {
            task.cancel();
            // The arguments are isReq false, continue-on-error true and no fill callback.
            ProjectListPanel.updateNativeAdView(task.panel, ProjectListPanel.getPanelActivity(task.panel), new ArrayDeque<>(
                    ProjectListPanel.getNativeAdHostQueue(task.panel)), false, true, null);
        } catch (IllegalStateException e) {
            Log.e(ProjectListPanel.getLogTag(), "mAdTimer is been canceled");
        } catch (Exception e) {
            Log.e(ProjectListPanel.getLogTag(), "mAdTimer error : " + e.getLocalizedMessage());
        }
    }
}
