package app.editor.preview2;

/**
 * Runnable bound to a TimelineController, with an empty body.
 */
public class PendingAction implements Runnable {
    private final TimelineController host;

    public PendingAction(TimelineController host) {
        this.host = host;
    }

    @Override
    public void run() {
    }
}
