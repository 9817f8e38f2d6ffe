package app.editor;

import com.torletro.powerdirector.EditorActivity;

public class ExitPreviewRunnable implements Runnable {
    public final PostRenderCallback owner;

    public ExitPreviewRunnable(PostRenderCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // The take undone: busy is cleared, the player marked unready (so the new recording waits for the preview
        // prepared at its start), the old take's file deleted, and the recording starts again at the take's start.
        EditorActivity.setBusy(owner.activity, false);
        EditorActivity.setPlaybackReady(owner.activity, false);
        EditorActivity.setBlocked(owner.activity, false);
        EditorActivity.exitPreviewMode(owner.activity);
    }
}
