package app.library.ui;

import com.torletro.powerdirector.App;

import java.util.TimerTask;

/**
 * Runs the action through the adapter, or on the main thread otherwise.
 */
public class DelayedTask extends TimerTask {
    public final LibraryAdapter3 owner;
    public final Runnable action;

    public DelayedTask(final LibraryAdapter3 parent, final Runnable event) {
        owner = parent;
        action = event;
    }

    @Override
    public void run() {
        // A non-null activity that is not active for ads routes the action through the adapter.
        // Otherwise, including a null activity, it runs on the main thread.
        if (owner.context != null && !owner.context.isActiveForAds()) {
            LibraryAdapter3.postRunnable(owner, action);
        } else {
            // Trigger UI update
            App.runOnMainThread(action);
        }
    }
}
