/*
 * Trim rules for clips on a VpTrack. Left trim and moving are always allowed. Right trim is
 * refused only for a video clip that has speed control, so a sped-up video cannot be trimmed on
 * the right while a non-video clip can. getClip gives null when the data is not a TrackClip.
 */
package app.clip.fx;

import app.timeline.Clip;
import app.timeline.MediaTypeChecks;
import app.timeline.TrackClip;

public class ClipSelectionState extends TimelineTrack.TrimState {
    public final VpTrack timeline;

    public ClipSelectionState(VpTrack timeline) {
        timeline.super();
        this.timeline = timeline;
    }

    @Override
    public boolean canTrimLeft() {
        return true;
    }

    @Override
    public boolean canTrimRight() {
        Clip video = getClip();
        return !MediaTypeChecks.isClipVideo(video) || !video.hasSpeedControl();
    }

    @Override
    public boolean canMove() {
        return true;
    }

    public final Clip getClip() {
        Object data = getData();
        if (!(data instanceof TrackClip)) {
            return null;
        }
        return (Clip) ((TrackClip) data).getTimelineClip();
    }
}
