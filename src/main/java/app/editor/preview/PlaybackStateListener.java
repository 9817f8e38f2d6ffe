package app.editor.preview;

import app.editor.EventBus;
import app.player.PlaybackController;
import app.timeline.source.TimelineSource;

/**
 * Mirrors player state changes onto the preview owned by owner; every callback reads and changes
 * owner's fields directly.
 */
public class PlaybackStateListener implements PlaybackController.PlaybackListener {
    public final MovieController owner;

    public PlaybackStateListener(MovieController owner) {
        this.owner = owner;
    }

    @Override
    public void onStarted() {
        // The player reached the end of the source. The end position is handed to the preview's
        // seek bar and time label, and to the timeline label and the scroll. The handler then ends
        // the session: the playhead task stops ticking, and the preview seeks to the line's time.
        MovieController.getControls(owner).setPosition(owner.getPosition());
        owner.postPlayhead(owner.getPosition());
        TimelineSource.SourceType sourceType = owner.source.getType();
        // Auto-scroll is sent for every source type except ROOM_LIBRARY.
        if (TimelineSource.SourceType.ROOM_LIBRARY != sourceType) {
            EventBus.dispatch(EventBus.EventType.PREVIEW_AUTO_SCROLL, Long.valueOf(owner.getPosition()));
        }
        MovieController.MovieHandler handler = MovieController.getMovieHandler(owner);
        if (handler != null) {
            handler.onMovieEnd();
        }
    }

    @Override
    public void onPrepared() {
        owner.onPreviewPrepared(owner.source.getType());
        // A prepare during a session (the playhead task ticking) without an active seek starts
        // the session again; any other prepare ends the seek.
        if (owner.isTicking()) {
            if (owner.seeking) {
                owner.stopSeeking();
            } else {
                owner.refreshPlayheadState();
            }
        } else {
            owner.stopSeeking();
        }
        MovieController.setControlsEnabled(owner, true);
    }

    @Override
    public void onBuffering() {
        owner.stopSeeking();
    }

    @Override
    public void onError() {
        // The player drops a start queued behind the failed prepare: the session ends with it.
        owner.stopPlayback();
    }

    @Override
    public void onSeekComplete() {

    }

    @Override
    public void onCompleted() {

    }
}
