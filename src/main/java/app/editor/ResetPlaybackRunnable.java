package app.editor;

import com.torletro.powerdirector.EditorActivity;

public class ResetPlaybackRunnable implements Runnable {
    public final ErrorHandler owner;

    public ResetPlaybackRunnable(ErrorHandler owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // On failure, marks playback inactive, releases the player, then marks playback ready
        // again.
        EditorActivity.setReady(owner.activity, false);
        EditorActivity.getMovieController(owner.activity).releasePlayer();
        EditorActivity.setPlaybackReady(owner.activity, true);
    }
}
