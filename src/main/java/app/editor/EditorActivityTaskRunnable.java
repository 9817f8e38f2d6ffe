/*
 * Runnable that calls popTaskWith with the stored follow-up task only when isTaskOfClass reports
 * an EffectApplyStep. It is the counterpart of EditorActivityPreviewRunnable, which pushes that
 * step.
 */
package app.editor;

import com.torletro.powerdirector.EditorActivity;

public class EditorActivityTaskRunnable implements Runnable {
    public final EditorActivity activity;
    public final Runnable task;

    public EditorActivityTaskRunnable(EditorActivity activity, Runnable task) {
        this.activity = activity;
        this.task = task;
    }

    @Override
    public void run() {
        boolean applying = EditorActivity.isTaskOfClass(activity, EditorActivity.EffectApplyStep.class);
        if (applying) {
            EditorActivity.popTaskWith(activity, this.task);
        }
    }
}
