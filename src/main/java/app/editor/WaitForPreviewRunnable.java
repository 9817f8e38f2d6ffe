package app.editor;

import com.torletro.powerdirector.EditorActivity;

public class WaitForPreviewRunnable implements Runnable {
    public final PreviewPrepareTask owner;
    public final EventBus.Subscriber callback;

    public WaitForPreviewRunnable(PreviewPrepareTask owner, EventBus.Subscriber callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Registers before releasing the player, so a prepared event that follows the release is
        // not missed.
        EventBus.register(callback);
        EditorActivity.getMovieController(owner.owner.activity).releasePlayer();
    }
}
