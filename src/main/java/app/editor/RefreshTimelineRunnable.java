/*
 * Wraps clearTransientTasks in a Runnable, so the clearing can be queued to run later on a thread.
 */
package app.editor;

import com.torletro.powerdirector.EditorActivity;

public class RefreshTimelineRunnable implements Runnable {
    public final EditorActivity activity;

    public RefreshTimelineRunnable(EditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.clearTransientTasks();
    }
}
