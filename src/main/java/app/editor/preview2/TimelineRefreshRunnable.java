package app.editor.preview2;

/**
 * Wraps refreshLayout (the tracks laid out again at the times the compose set, then the timeline
 * width) so it can be queued as a task.
 */
public class TimelineRefreshRunnable implements Runnable {
    public final EditorPanel editor;

    public TimelineRefreshRunnable(EditorPanel panel) {
        editor = panel;
    }

    @Override
    public void run() {
        editor.refreshLayout();
    }
}
