package app.clip.fx;

import android.view.View;

import app.timeline.command.Command;
import app.timeline.MediaClip;
import app.timeline.TrackClip;

/**
 * Command that adjusts a {@link MediaClip} duration on the timeline and updates
 * the corresponding clip view extent. Holds start/end timestamps for undo/redo
 * operations and reapplies them when executed.
 */
public class ExtendItemViewCommand implements Command {
    /**
     * Apply moves to destBeginUs/destEndUs and undo to undoBeginUs/undoEndUs. The same startTime
     * and endTime are reused in both directions.
     */
    public ExtendItemViewCommand(TimelineTrack track, MediaClip clip, TrackClip unit, long startTime,
                          long endTime, View v, TimelineTrack.Task2 callback,
                          long beginUs, long endUs,
                          long undoBeginUs, long undoEndUs) {
        this.track = track;
        this.clip = clip;
        this.unit = unit;
        this.startTime = startTime;
        this.endTime = endTime;
        this.v = v;
        this.callback = callback;
        destBeginUs = beginUs;
        destEndUs = endUs;
        this.undoBeginUs = undoBeginUs;
        this.undoEndUs = undoEndUs;
        this.queuedBeginUs = unit.getBeginUs();
    }

    @Override
    public void apply() {
        forwardCommand(destBeginUs, destEndUs);
    }

    @Override
    public void revert() {
        forwardCommand(undoBeginUs, undoEndUs);
    }

    @Override
    public String toString() {
        // The duration is measured from the unit's current begin, so it reflects the state when
        // this is printed.
        return "C_extendItemView index: " + track.contentLayout.indexOfChild(v) + ", duration: " + (destEndUs - unit.getBeginUs());
    }

    /**
     * Shared by apply and undo. Times are set before the resize because the resize reads
     * unit.getDurationUs(). Fades are reapplied only when either fade time is nonzero. The
     * callback runs last, after the view is rebound.
     */
    public final void forwardCommand(long beginUs, long endUs) {
        clip.setOutTimeUs(beginUs);
        // The ends were taken where the unit began when queued; the compose after an edit of several
        // units moves the later ones, so the end keeps its length from where the unit begins now.
        unit.setEndUs(unit.getBeginUs() + endUs - queuedBeginUs);
        if (startTime != 0 || endTime != 0) {
            TimelineTrack.fadeDuration(unit, startTime, endTime);
        }
        // reset view:
        track.resizeClipView(v, unit.getDurationUs());
        track.bindView(v);

        if (callback != null) {
            callback.execute();
        }
    }

    public final TimelineTrack          track;
    public final MediaClip clip;
    public final TrackClip unit;
    public final TimelineTrack.Task2 callback;
    public final View v;
    public final long undoBeginUs;
    public final long undoEndUs;
    public final long queuedBeginUs;
    public final long destBeginUs;
    public final long destEndUs;
    public final long startTime;
    public final long endTime;
}
