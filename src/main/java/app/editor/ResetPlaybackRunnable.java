package app.editor;

import app.editor.preview.MovieController;

import com.torletro.powerdirector.EditorActivity;

public class ResetPlaybackRunnable implements Runnable {
    public final ErrorHandler owner;

    public ResetPlaybackRunnable(ErrorHandler owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // On failure, clears busy, releases the player and makes the preview again on its surface (as
        // WaitForPreviewRunnable does), then marks playback ready again.
        EditorActivity.setBusy(owner.activity, false);
        MovieController movie = EditorActivity.getMovieController(owner.activity);
        movie.releasePlayer();
        MovieController.getControls(movie).notifySurfaceReady(movie.surfaceListener);
        EditorActivity.setPlaybackReady(owner.activity, true);
    }
}
