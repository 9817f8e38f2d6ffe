/*
 * Reacts to edits and gestures on timeline tracks by moving the playhead, seeking the playback
 * clock and posting EventBus events. Pixel offsets and times convert through the editor's scaler,
 * and both paths meet in seekToPosition, which stores the last seek time and dispatches a smart
 * fast seek. Trim gestures toggle the shared flagged field: a position change sets it and disables
 * play, and an applied command group clears it, rebuilds the timeline and enables play again.
 */
package app.editor.preview2;

import android.view.View;

import app.clip.fx.TimelineTrack;
import app.editor.EventBus;
import app.iap.SeekRequest;
import app.iap.TransitionEvent;
import app.timeline.MediaTypeChecks;
import app.timeline.TrackClip;
import app.timeline.command.CommandGroup;

import com.torletro.powerdirector.widget.TLClipView;

public class TimelineUnitListener implements TimelineTrack.Listener {
    public final EditorPanel editor;

    public TimelineUnitListener(EditorPanel panel) {
        editor = panel;
    }

    @Override
    public void onIndexChanged(int index) {
        seekToPixel(index);
    }

    public final void seekToPixel(int pixel) {
        // The time is the rounded product: pixel 120 at scale 1000.0 gives 120_000.
        long pts = Math.round(pixel * editor.scaler.getScale());
        seekToPosition(pts, pixel);
    }

    @Override
    public void onCommandApplied(CommandGroup commands) {
        // The edit batch is applied before the timeline refresh so the refresh sees the new units.
        // The playback clock is turned off, mirroring onPositionChanged, which turned it on.
        editor.flagged = false;
        EditorPanel.applyEditBatch(editor, commands);
        editor.editorActivity.refreshTimeline();
        editor.playbackClock.setEnabled(false);
        EventBus.dispatch(EventBus.EventType.ACTION_ENABLE_PLAY, true);
        // The trim moved the playhead to its edge: it stands in the middle again, at the timeline's position,
        // where the trim's end then opens the movie again (SeekHandler reads the playhead after the compose).
        editor.syncPlayback();
        EditorPanel.fireEvent(editor, EventBus.EventType.UNIT_TRIM_END);
    }

    @Override
    public void onClipDeselected(View view) {
        // A deselection is handled like a finished trim: the clock refreshes and the editor seeks
        // to the clip's begin.
        onClipTrimmed(view);
    }

    @Override
    public void onPositionChanged(long pts) {
        editor.flagged = true;
        editor.dismissToolPanel();
        // The clock seeks before it is enabled, so the first frame it shows is at the new
        // position.
        editor.playbackClock.seekTo(pts);
        editor.playbackClock.setEnabled(true);
        EventBus.dispatch(EventBus.EventType.ACTION_ENABLE_PLAY, false);
    }

    @Override
    public void onClipTrimmed(View view) {
        editor.playbackClock.refresh();
        TrackClip unit = EditorPanel.getUnitOfView(view);
        if (unit != null) {
            editor.seekTo(unit.getBeginUs());
        }
    }

    @Override
    public void onTimeChanged(long pts, TransitionEvent source) {
        seekToTime(pts);
        editor.playbackClock.seekTo(pts);
        // The trimming event is posted asynchronously, after the playhead and clock have already
        // moved synchronously.
        EventBus.postAsync(EventBus.EventType.UNIT_TRIMMING, source);
    }

    public final void seekToTime(long pts) {
        // This is the reverse of seekToPixel: 120_000 at an inverse scale of 0.001 gives pixel
        // 120.
        int pixel = (int) Math.round(pts * editor.scaler.getInverseScale());
        seekToPosition(pts, pixel);
    }

    public final void seekToPosition(long pts, int pixel) {
        // Negative times and pixels clamp to 0. The playhead moves to the difference from the
        // current scrollX, measured from the centre.
        editor.lastSeekTime = Math.max(pts, 0L);
        int adjusted = Math.max(pixel, 0);
        int current = editor.scrollView.getScrollX();
        // For example, pixel 300 with scrollX 200 puts the playhead at x 100.
        editor.playbackClock.setPlayheadX(adjusted - current);
        SeekRequest request = new SeekRequest(editor.getLastSeekTime(), SeekRequest.SeekMode.SMART_FAST_SEEK);
        EventBus.dispatch(EventBus.EventType.TIMELINE_PLAYHEAD_SEEK, request);
    }

    @Override
    public void onClipLongPressed(View view) {
        TrackClip unit = EditorPanel.getUnitOfView(view);
        if (unit != null && view instanceof TLClipView) {
            // Keep the playhead inside the pressed clip.
            long pos = editor.playbackClock.getPlayheadTime();
            if (pos < unit.getBeginUs()) {
                editor.playbackClock.setPlayheadTime(unit.getBeginUs());
            } else if (pos > unit.getEndUs()) {
                editor.playbackClock.setPlayheadTime(unit.getEndUs());
            }
        }

        // An overlay clip opens the PiP editor. Otherwise the transition editor is unbound, but
        // only when no unit was found or it is already active.
        if (unit != null && MediaTypeChecks.isOverlayItem(unit.getTimelineClip())) {
            editor.openPipEditor(unit);
        } else if (unit == null || editor.transitionEditor.isActive()) {
            editor.transitionEditor.unbind();
        }
    }

    @Override
    public void onClipSelected(View view) {
        editor.playbackClock.refresh();
    }

    @Override
    public void onUnitsChanged(CommandGroup commands) {
        EditorPanel.applyEditBatch(editor, commands);
        editor.playbackClock.refresh();
        EditorPanel.fireEvent(editor, EventBus.EventType.TIMELINE_UNITS_CHANGED);
    }
}
