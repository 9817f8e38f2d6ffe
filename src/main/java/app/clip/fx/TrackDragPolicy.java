package app.clip.fx;

import app.timeline.MediaClip;
import app.timeline.ParticleClip;
import app.timeline.TrackClip;

/**
 * Trim and move permissions for items on the PiP timeline.
 */
public class TrackDragPolicy extends TimelineTrack.TrimState {

    /**
     * Creates a policy instance bound to a specific PiP timeline.
     *
     * @param controller the PiP timeline
     */
    public TrackDragPolicy(PipTimelineController controller) {
        controller.super();
        this.controller = controller;
    }

    @Override
    public boolean canTrimLeft() {
        // Left trim is refused with no dragged item, for a track clip without a timeline clip, and
        // for particle clips. A dragged item that is not a TrackClip may always be trimmed.
        final Object unit = getDraggedItem();
        if (unit == null) {
            return false;
        }
        if (!(unit instanceof TrackClip)) {
            return true;
        }
        MediaClip clip = ((TrackClip) unit).getTimelineClip();
        if (clip == null) {
            return false;
        }
        return !(clip instanceof ParticleClip);
    }

    @Override
    public boolean canTrimRight() {
        return true;
    }

    @Override
    public boolean canMove() {
        return true;
    }

    public final PipTimelineController controller;
}
