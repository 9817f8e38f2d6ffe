package app.editor.preview2;

/**
 * Runnable bound to a EditorPanel, with an empty body.
 */
public class PendingAction implements Runnable {
    private final EditorPanel host;

    public PendingAction(EditorPanel host) {
        this.host = host;
    }

    @Override
    public void run() {
    }
}
