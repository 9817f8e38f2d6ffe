/*
 * Turns timeline scroll and seek notifications into playback state on the EditorPanel. A position
 * change runs start, update and end. Start deselects the clip and PiP views and enables the
 * playback clock. Update moves the playhead and seeks. End switches to accurate seek and enables
 * play again. onUserScrollEnd and onSettled reset the shared dirty, splitEnabled and dragging
 * flags, which choose the seek mode and whether playback resumes.
 */
package app.editor.preview2;

import android.view.View;

import app.editor.EventBus;
import app.iap.SeekRequest;
import app.util.SettingsStore;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.widget.TimelineHorizontalScrollView;

public class TimelineScrollListener implements TimelineHorizontalScrollView.ScrollListener {
    public final EditorPanel editor;

    public TimelineScrollListener(EditorPanel panel) {
        editor = panel;
    }

    @Override
    public void onPositionStart(long pts, boolean fromUser, int source) {
        // Play is disabled for each start that does not come from the user and is enabled again in
        // onPositionChanged.
        if (!fromUser) {
            EventBus.dispatch(EventBus.EventType.ACTION_ENABLE_PLAY, false);
        }

        View clipView = editor.findClipView();
        if (isScrollSource(fromUser, source) || isSeekSource(fromUser, source)) {
            if (clipView != null && !editor.interactive) {
                EventBus.postAsync(EventBus.EventType.TIMELINE_UNIT_UN_SELECTED, clipView);
            }
            // splitEnabled is what lets onPositionUpdate actually seek. dirty keeps those seeks
            // SMART_FAST_SEEK until onUserScrollEnd clears it.
            editor.splitEnabled = true;
            editor.dirty = true;
            editor.playbackClock.setEnabled(true);
        }

        View pipView = editor.findPipView();
        if ((isScrollSource(fromUser, source) || isSeekSource(fromUser, source))
                && pipView != null && !editor.interactive) {
            EventBus.postAsync(EventBus.EventType.UNIT_UN_SELECTED, pipView);
        }

        // Start also performs the first update at the same position.
        onPositionUpdate(pts, fromUser, source);
    }

    @Override
    public void onPositionUpdate(long pts, boolean fromUser, int source) {
        if (isScrollSource(fromUser, source) || isSeekSource(fromUser, source)) {
            editor.playbackClock.setPlayheadTime(pts);
            editor.playbackClock.setSeekMode(editor.dirty
                    ? SeekRequest.SeekMode.SMART_FAST_SEEK : SeekRequest.SeekMode.FAST_SEEK);
            if (editor.splitEnabled) {
                editor.playbackClock.seekTo(pts);
            }
        }
        // Thumbnails are refreshed on each update, including updates from sources that leave the
        // playhead alone.
        editor.videoTrack.refreshThumbnails();
    }

    @Override
    public void onPositionChanged(long pts, boolean fromUser, int source) {
        if (isScrollSource(fromUser, source) || isSeekSource(fromUser, source)) {
            EventBus.dispatchNow(EventBus.EventType.TIMELINE_SCROLL_END);
            editor.playbackClock.setPlayheadTime(pts);
            editor.playbackClock.setSeekMode(SeekRequest.SeekMode.ACCURATE_SEEK);
        }
        EventBus.dispatch(EventBus.EventType.ACTION_ENABLE_PLAY, true);
        // Split is enabled only when a clip view is found at the end of the move.
        editor.updateSplitEnabled(editor.findClipView() != null);
    }

    @Override
    public void onUserScrollStart() {
    }

    @Override
    public void onUserScrollEnd() {
        editor.dirty = false;
    }

    @Override
    public void onSettled() {
        if (editor.splitEnabled) {
            editor.splitEnabled = false;
            if (!editor.dragging) {
                editor.playbackClock.setEnabled(false);
            }
        }
        if (editor.dragging) {
            // When the setting is missing it counts as true, so playback resumes after a drag.
            if (SettingsStore.getContinuePlayingAfterSeeking(App.getAppContext(), true)) {
                EventBus.dispatch(EventBus.EventType.PREVIEW_PAUSE_ON_OFF, true);
            }
            editor.dragging = false;
        }
    }

    /**
     * Source 0 counts only while touch scrolling is enabled, and source 1 always counts. A call
     * with fromUser true matches neither, so it only refreshes thumbnails and enables play.
     */
    public final boolean isScrollSource(boolean fromUser, int source) {
        return !editor.scrollView.isTouchScrollingDisabled() && !fromUser && source == 0;
    }

    public final boolean isSeekSource(boolean fromUser, int source) {
        return !fromUser && source == 1;
    }
}
