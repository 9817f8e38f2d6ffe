package app.editor;

import com.torletro.powerdirector.EditorActivity;

/**
 * A Runnable that forwards to the associated EditorActivity's pending-action hook.
 */
public class EditorDeferredAction implements Runnable {
    public final EditorActivity activity;

    public EditorDeferredAction(EditorActivity activity) {
        this.activity = activity;
    }

    /**
     * Runs on whichever thread executes this Runnable. Nothing here switches threads.
     */
    @Override
    public void run() {
        EditorActivity.runDeferredEdit(activity);
    }
}
