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
        // While looping, a restart rewinds the ruler to zero and redraws the playhead. Otherwise
        // the timer stops and the surface is resynced to the current ruler position.
        if (owner.timer.isLooping()) {
            owner.ruler.setPosition(0L, true);
            owner.refreshPlayhead();
        } else {
            owner.timer.stop();
            owner.surfaceListener.update(owner.ruler.getPosition());
            TimelineSource.SourceType sourceType = owner.source.getType();
            // Auto-scroll is sent for every source type except ROOM_LIBRARY.
            if (TimelineSource.SourceType.ROOM_LIBRARY != sourceType) {
                EventBus.dispatch(EventBus.EventType.PREVIEW_AUTO_SCROLL, Long.valueOf(owner.getPosition()));
            }
        }
    }

    @Override
    public void onPrepared() {
        owner.onPreviewPrepared(owner.source.getType());
        if (owner.timer.isLooping()) {
            if (owner.seeking) {
                owner.stopSeeking();
            } else {
                owner.refreshPlayhead();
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
        owner.timer.cancel();
    }

    @Override
    public void onSeekComplete() {

    }

    @Override
    public void onCompleted() {

    }
}
