/*
 * Runnable that calls popTaskWith with the stored follow-up task only when isTaskOfClass reports a
 * CropSession for the activity. In every other case, running it does nothing.
 */
package app.editor;

import com.torletro.powerdirector.EditorActivity;

public class EditorActivityCheckedRunnable implements Runnable {
    public final EditorActivity activity;
    public final Runnable task;

    public EditorActivityCheckedRunnable(EditorActivity activity, Runnable task) {
        this.activity = activity;
        this.task = task;
    }

    @Override
    public void run() {
        boolean applying = EditorActivity.isTaskOfClass(activity, EditorActivity.CropSession.class);
        if (applying) {
            EditorActivity.popTaskWith(activity, this.task);
        }
    }
}
