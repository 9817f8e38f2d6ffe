/*
 * Result task whose run method queues a ProjectSaveRunnable, given this task, on the editor
 * activity through postTask.
 */
package app.editor;

import com.torletro.powerdirector.EditorActivity;

public class EditorLoadTask extends EditorActivity.ResultTask<Object, Exception> {
    public final EditorActivity activity;

    public EditorLoadTask(EditorActivity activity) {
        // ResultTask is an inner class of EditorActivity, so the activity is named as the
        // enclosing instance.
        activity.super(null);
        this.activity = activity;
    }

    @Override
    public void run() {
        EditorActivity.postTask(activity, new ProjectSaveRunnable(this));
    }
}
