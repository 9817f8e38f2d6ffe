/*
 * Closes an open effect step. After the pop, a running preview is also marked not ready.
 */
package app.editor;

import com.torletro.powerdirector.EditorActivity;

/**
 * Pops the top task only if it is an EffectCallback.
 */
public class ResetBackStackRunnable implements Runnable {
    public final EditorActivity activity;

    public ResetBackStackRunnable(EditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!(EditorActivity.getSessionStack(activity).peek() instanceof EditorActivity.EffectCallback)) {
            return;
        }
        EditorActivity.popTaskWith(activity, null);
        // The ready flag is cleared only while previewing, so a stopped preview keeps its state.
        if (EditorActivity.isPreviewing(activity)) {
            EditorActivity.setReady(activity, false);
        }
    }
}
