/*
 * Runs on the main thread when the ad timer fires. It cancels the timer task, then refreshes the
 * dialog's native ad view from its ad host queue, and logs any failure instead of throwing.
 */
package app.ui.dialog;

import android.util.Log;

import java.util.ArrayDeque;

public class AdTimerCancelTask implements Runnable {
    public final AdTimerTask timerTask;

    public AdTimerCancelTask(AdTimerTask timerTask) {
        this.timerTask = timerTask;
    }

    @Override
    public void run() {
        try {
            this.timerTask.cancel();
            // The queue is passed as a new ArrayDeque built from the dialog's queue, so the call
            // does not get the dialog's own deque.
            AdProgressDialog.callUpdateNativeAdView(this.timerTask.manager, new ArrayDeque(AdProgressDialog.getAdHostQueue(this.timerTask.manager)), false);
        } catch (IllegalStateException e) {
            Log.e(AdProgressDialog.TAG, "mAdTimer is been canceled");
        } catch (Exception e2) {
            Log.e(AdProgressDialog.TAG, "mAdTimer error : " + e2.getLocalizedMessage());
        }
    }
}
