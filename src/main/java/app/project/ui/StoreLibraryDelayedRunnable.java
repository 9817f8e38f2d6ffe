/*
 * Shares the activity's cursor handler and pending callback with StoreLibraryHideRunnable, which
 * removes what this class posts.
 */
package app.project.ui;

import android.os.Handler;

import com.torletro.powerdirector.project.StoreLibraryActivity;

/**
 * Shows the waiting cursor, after the given delay when it is positive.
 */
public class StoreLibraryDelayedRunnable implements Runnable
{
    public final StoreLibraryActivity activity;
    public final long delayMillis;

    public StoreLibraryDelayedRunnable(StoreLibraryActivity activity, long delayMillis)
    {
        this.activity = activity;
        this.delayMillis = delayMillis;
    }

    @Override
    public void run()
    {
        // Any earlier pending show is removed first, so at most one delayed show stays queued; the
        // handler is created lazily, bound to the running thread's looper.
        if (StoreLibraryActivity.getCursorHandler(activity) != null) {
            StoreLibraryActivity.getCursorHandler(activity).removeCallbacks(StoreLibraryActivity.getPendingCallback(activity));
        } else {
            StoreLibraryActivity.setCursorHandler(activity, new Handler());
        }
        if (delayMillis > 0) {
            // Stored before posting so the hide runnable can remove exactly this callback; with
            // 500 the cursor appears after half a second unless hidden first.
            StoreLibraryActivity.setPendingCallback(activity, new StoreLibraryRefreshRunnable(this));
            StoreLibraryActivity.getCursorHandler(activity).postDelayed(StoreLibraryActivity.getPendingCallback(activity), delayMillis);
        } else {
            StoreLibraryActivity.showWaitingCursorFor(activity);
        }
    }
}
