/*
 * Timer task that passes an action to the adapter. If the activity exists and is not active for
 * ads, the adapter reposts the action with a delay; otherwise the action runs on the main thread.
 */
package app.library.ui;

import app.editor.BaseActivity;

import com.torletro.powerdirector.App;

import java.util.TimerTask;

public class DelayedTask3 extends TimerTask {
    public final LibraryAdapter4 owner;
    public final Runnable action;

    public DelayedTask3(LibraryAdapter4 owner, Runnable action) {
        this.owner = owner;
        this.action = action;
    }

    @Override
    public void run() {
        BaseActivity activity = owner.context;
        // A null context falls to the else branch, so the action still runs at once.
        if (activity != null && !activity.isActiveForAds())
            owner.postDelayedRun(action);
        else
            App.runOnMainThread(action);
    }
}
