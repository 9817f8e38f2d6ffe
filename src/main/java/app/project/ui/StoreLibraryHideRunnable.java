/*
 * Undoes StoreLibraryDelayedRunnable through the same shared handler and pending-callback fields.
 * Running it before the delay passes keeps the cursor from appearing at all.
 */
package app.project.ui;

import android.os.Handler;
import android.view.View;

import com.torletro.powerdirector.project.StoreLibraryActivity;

/**
 * Cancels a pending waiting cursor and hides the shown one.
 */
public class StoreLibraryHideRunnable implements Runnable
{
    public final StoreLibraryActivity activity;

    public StoreLibraryHideRunnable(StoreLibraryActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        if (StoreLibraryActivity.getCursorHandler(activity) != null) {
            StoreLibraryActivity.getCursorHandler(activity).removeCallbacks(StoreLibraryActivity.getPendingCallback(activity));
            // Dropping the handler makes the next delayed run create a fresh one.
            StoreLibraryActivity.setCursorHandler(activity, (Handler)null);
        }
        if (StoreLibraryActivity.getWaitingCursor(activity) != null) {
            // The running animation is cleared before hiding; INVISIBLE keeps the cursor's layout
            // space.
            StoreLibraryActivity.getWaitingCursor(activity).clearAnimation();
            StoreLibraryActivity.getWaitingCursor(activity).setVisibility(View.INVISIBLE);
        }
    }
}
