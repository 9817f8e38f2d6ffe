package app.editor;

import com.torletro.powerdirector.EditorActivity;

/**
 * A Runnable that triggers the editor-state refresh of the activity owned by the
 * subscriber that posted it.
 */
public class EditorRefreshRunnable implements Runnable {
    public final EditorActionHandler2 action;

    public EditorRefreshRunnable(EditorActionHandler2 action) {
        this.action = action;
    }

    @Override
    public void run() {
        // The activity is reached through the subscriber, so the refresh targets whichever
        // activity that subscriber holds.
        action.activity.updateEditorMode();
    }
}
