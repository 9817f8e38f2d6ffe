package app.clip.fx;

import android.view.View;

import app.editor.items.LibraryUnit;
import app.editor.preview2.EditorPanel;
import app.timeline.command.CommandGroup;
import app.timeline.dragdrop.TimelineDragListener;
import app.timeline.AudioClip;
import app.timeline.Clip;
import app.timeline.MediaClip;
import app.timeline.MediaClip2;
import app.timeline.MediaTypeChecks;
import app.timeline.TrackClip;

import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.widget.TLClipView;

/**
 * An implementation of <code>TimelineDragListener.DragCallbacks</code>
 * with initialization-on-demand, such that the list of moves to commit
 * will be created at beginning of edit event, and commited at end of edit event.
 */
public class TimelineEditCallback implements TimelineDragListener.DragCallbacks {
    /**
     * commitments stays null until beginDrop, so every add call made before the first drag start
     * receives null.
     */
    public TimelineEditCallback(TimelineTrack track) {
        this.track = track;
        this.commitments = null;
    }

    @Override
    public int widthOf(LibraryUnit libraryItem) {
        return TimelineTrack.getDropWidth(track, libraryItem);
    }

    @Override
    public void insertUnitAt(LibraryUnit libraryItem, int timestamp) {
        TimelineTrack.addLibraryItemCommand(track, commitments, libraryItem, timestamp, 0L, libraryItem.getDuration());
    }

    @Override
    public void shiftView(View v, long durationUs) {
        // Null views and zero durations add nothing.
        if (v != null && durationUs != 0) {
            TimelineTrack.addResizeCommand(track, commitments, TimelineTrack.Action.ACTION_RESIZE, v, durationUs);
        }
    }

    @Override
    public void setScroll(int deltaX, int destIndex) {
        // Pixels are turned into microseconds at the current scale and truncated toward zero.
        // Example: at 10000 us per pixel, a 25 px gap is 250000 us.
        double deltaT = track.scaler.getScale() * deltaX;
        TimelineTrack.addBlankCommand(track, commitments, TimelineTrack.Action.ACTION_ADD, (long) deltaT, destIndex);
    }

    @Override
    public void moveView(View v, int destIndex) {
        // A move is recorded as a remove followed by an insert at destIndex, between two log
        // entries. The remove must come first so the insert sees the view already taken out.
        track.onUnitRemove(commitments, TimelineTrack.Action.ACTION_MOVE, v);
        TimelineTrack.addRemoveCommand(track, commitments, v);
        TimelineTrack.addInsertCommand(track, commitments, v, destIndex);
        track.onUnitInserted(commitments, TimelineTrack.Action.ACTION_MOVE, v, destIndex);
    }

    @Override
    public void offsetNext(View v, int deltaX) {
        double deltaT = track.scaler.getScale() * deltaX;
        // Unlike offsetView, null views and zero deltas are not filtered here.
        TimelineTrack.addOffsetResizeCommand(track, commitments, TimelineTrack.Action.ACTION_RESIZE, v,
                TimelineTrack.getClipOffset(track, v), (long) deltaT);
    }

    @Override
    public void offsetView(View v, int deltaX) {
        // Null views and zero deltas add nothing. deltaX is the blank's new width (its left edge to
        // the drop border, say), so the blank is extended by what it lacks of that.
        if (v != null && deltaX != 0) {
            double deltaT = track.scaler.getScale() * deltaX;
            TimelineTrack.addResizeCommand(track, commitments, TimelineTrack.Action.ACTION_RESIZE, v,
                    (long) deltaT - TimelineTrack.getViewDuration(track, v));
        }
    }

    @Override
    public void resetView(View v) {
        TimelineTrack.addPickCommand(track, commitments, v);
    }

    @Override
    public void scrollToView(View v) {
        EditorPanel session = track.sessionRef.get();
        if (session != null) {
            // The batch is attached only while the session reference is still alive.
            session.recordViewEdit(commitments, v);
        }
    }

    @Override
    public void scrollToViewAt(View v, int index) {
        TimelineTrack.addInsertCommand(track, commitments, v, index);
        track.onUnitInserted(commitments, TimelineTrack.Action.ACTION_ADD, v, index);
    }

    /**
     * On an audio track, replaces a dragged video or composite clip view by a new
     * view holding an audio clip made from the same source.
     */
    @Override
    public View findNextView(View v) {
        // The view must carry a TrackClip under R.id.timeline_unit; an untagged view fails at
        // getTimelineClip.
        TrackClip unit = (TrackClip) v.getTag(R.id.timeline_unit);
        MediaClip timelineClip = unit.getTimelineClip();
        // Only composite or video clips dragged onto an audio track are replaced. Every other view
        // is returned unchanged.
        if ((MediaTypeChecks.isCompositeVideo(timelineClip) || MediaTypeChecks.isClipVideo(timelineClip))
                && track instanceof AudioClipUnit) {

            // The unit is copied so the original stays unchanged. The new audio clip takes the
            // path, MIME type and original duration.
            final TrackClip dup = unit.copy();
            final AudioClip audioClip = new AudioClip(null);
            if (timelineClip instanceof Clip) {
                Clip src = (Clip) timelineClip;
                audioClip.setFilePath(src.getPath());
                audioClip.setMimeType(src.getMimeType());
                audioClip.setOriginalDuration(timelineClip.getOriginalDuration());
                dup.setTimelineClip(audioClip);
                // For a Clip with speed control, the copy's end is reset from its begin plus the
                // audio clip's duration.
                if (src.getSpeedControl() != null) {
                    dup.setEndUs(dup.getBeginUs() + audioClip.getDurationUs());
                }
            } else if (timelineClip instanceof MediaClip2) {
                MediaClip2 src = (MediaClip2) timelineClip;
                audioClip.setFilePath(src.getPath());
                audioClip.setMimeType(src.getMimeType());
                audioClip.setOriginalDuration(timelineClip.getOriginalDuration());
                dup.setTimelineClip(audioClip);
            }
            // The returned view is new and sized to the audio clip duration; v itself is not
            // modified.
            final TLClipView res = TimelineTrack.createClipView(track);
            res.setTag(R.id.timeline_unit, dup);
            TimelineTrack.setClipViewDuration(track, res, audioClip.getDurationUs());
            return res;
        }
        return v;
    }

    @Override
    public void detachView(View v) {
        track.onUnitRemove(commitments, TimelineTrack.Action.ACTION_REMOVE, v);
        // The index is read before the remove is queued. It is passed on with -1 as the
        // destination.
        int indexOffset = track.contentLayout.indexOfChild(v);
        TimelineTrack.addRemoveCommand(track, commitments, v);
        track.addTimelineUpdate(commitments, indexOffset, -1);
    }

    @Override
    public void endDrop() {
        // Resets the hover position, so the next drag reports any first index other than 0.
        currentPosition = 0;
        TimelineTrack.commitCommands(track, commitments);
    }

    @Override
    public void beginDrop() {
        // Each drag gets a fresh group. endDrop does not clear it, so the group stays referenced
        // until the next start.
        commitments = new CommandGroup();
    }

    @Override
    public void updateDropIndex(int sourceIndex, int destIndex) {
        track.addTimelineUpdate(commitments, sourceIndex, destIndex);
    }

    @Override
    public View findClipAt(long x) {
        // x is the drop border's pixels; past the units the track itself is the target (an append).
        View view = track.findViewAt(Math.round(x * track.scaler.getScale()));
        return view != null ? view : track.contentLayout;
    }

    @Override
    public void onBorderMoved(int index) {
        // Repeated indices are dropped, so the listener hears only changes. Index 0 right after a
        // drag end is not reported.
        if (currentPosition == index) {
            return;
        }
        currentPosition = index;
        if (track.listener != null) {
            track.listener.onIndexChanged(index);
        }
    }

    @Override
    public void insertUnitNear(LibraryUnit libraryItem, View v, int index) {
        track.queueAddUnit(commitments, TimelineTrack.Action.ACTION_ADD, libraryItem, v, index);
    }

    public CommandGroup commitments;
    public int currentPosition;
    public final TimelineTrack track;
}
