package app.editor;

import com.torletro.powerdirector.EditorActivity;

public class RunWhenReadyTask implements Runnable {
    public final EditorActivity activity;
    public final Runnable action;

    public RunWhenReadyTask(EditorActivity activity, Runnable action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void run() {
        // Order matters: a movie controller that creates a handler takes the action first.
        // Otherwise the top task type picks where it runs, and only the last branch skips a null
        // action.
        if (EditorActivity.getMovieController(activity) != null && EditorActivity.getMovieController(activity).createHandler()) {
            EditorActivity.getMovieController(activity).runWhenReady(action);
        } else if (EditorActivity.isTaskOfClass(activity, EditorActivity.CropSession.class)) {
            activity.postToUi(action);
        } else if (EditorActivity.isTaskOfClass(activity, EditorActivity.EffectApplyStep.class)) {
            activity.runOnEditor(action);
        } else if (action != null) {
            action.run();
        }
    }
}
