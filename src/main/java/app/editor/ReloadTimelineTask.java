/*
 * Runnable that calls refreshTimeline on the activity held by its EditorActivityCallback owner, on
 * whichever thread runs it.
 */
package app.editor;

import com.torletro.powerdirector.EditorActivity;

public class ReloadTimelineTask
        implements Runnable {
    public final EditorActivityCallback owner;

    public ReloadTimelineTask(EditorActivityCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.activity.refreshTimeline();
    }
}
