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
        // Order matters: a shown clip tooltip takes the action first, running it once the tooltip
        // is cleared. Otherwise the top task type picks where it runs: a Ken Burns step runs it
        // after the step closes, and only the last branch skips a null action.
        if (EditorActivity.getClipPanel(activity) != null && EditorActivity.getClipPanel(activity).isTooltipShowing()) {
            EditorActivity.getClipPanel(activity).clearPendingIndex(action);
        } else if (EditorActivity.isTaskOfClass(activity, EditorActivity.CropSession.class)) {
            activity.postToUi(action);
        } else if (EditorActivity.isTaskOfClass(activity, EditorActivity.EffectApplyStep.class)) {
            EditorActivity.popTaskWith(activity, action);
        } else if (action != null) {
            action.run();
        }
    }
}
