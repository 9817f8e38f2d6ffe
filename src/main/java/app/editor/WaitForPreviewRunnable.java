package app.editor;

import app.editor.preview.MovieController;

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
        MovieController movie = EditorActivity.getMovieController(owner.owner.activity);
        movie.releasePlayer();
        // The preview is made again on its surface, as when the surface came; its prepared event ends the wait.
        MovieController.getControls(movie).notifySurfaceReady(movie.surfaceListener);
    }
}
