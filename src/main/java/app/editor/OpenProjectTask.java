package app.editor;

import com.torletro.powerdirector.EditorActivity;

public class OpenProjectTask
        extends EditorActivity.ResultTask<Object, Exception> {
    public final EditorActivity activity;

    public OpenProjectTask(EditorActivity activity) {
        // ResultTask is inner to EditorActivity, so it is built on this activity with a null
        // argument.
        activity.super(null);
        this.activity = activity;
    }

    @Override
    public void run() {
        EditorActivity.postTask(activity, new SaveProjectTask(this));
    }
}
