package app.editor;

import com.torletro.powerdirector.EditorActivity;

public class ExitPreviewRunnable implements Runnable {
    public final PostRenderCallback owner;

    public ExitPreviewRunnable(PostRenderCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // After rendering, both playback flags are cleared before preview mode is exited.
        EditorActivity.setReady(owner.activity, false);
        EditorActivity.setPlaybackReady(owner.activity, false);
        EditorActivity.exitPreviewMode(owner.activity);
    }
}
