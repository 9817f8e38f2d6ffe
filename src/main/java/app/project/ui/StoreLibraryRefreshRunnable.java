package app.project.ui;

import com.torletro.powerdirector.project.StoreLibraryActivity;

/**
 * Shows the waiting cursor once the delay has passed.
 */
public class StoreLibraryRefreshRunnable implements Runnable
{
    public final StoreLibraryDelayedRunnable task;

    public StoreLibraryRefreshRunnable(StoreLibraryDelayedRunnable task)
    {
        this.task = task;
    }

    @Override
    public void run()
    {
        // Goes through task.activity, so the cursor shows on the activity that scheduled the
        // delay.
        StoreLibraryActivity.showWaitingCursorFor(task.activity);
    }
}
