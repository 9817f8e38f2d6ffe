package app.editor.preview2;

/**
 * Wraps updateTimelineWidth so it can be queued as a task.
 */
public class TimelineRefreshRunnable implements Runnable {
    public final EditorPanel editor;

    public TimelineRefreshRunnable(EditorPanel panel) {
        editor = panel;
    }

    @Override
    public void run() {
        editor.updateTimelineWidth();
    }
}
