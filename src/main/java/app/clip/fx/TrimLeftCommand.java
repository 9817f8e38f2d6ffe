/*
 * Command for a left trim on a track view. apply saves the clip's trimmed-after-reverse flag, sets
 * that flag to the clip's reverse state and then notifies the track. revert puts the saved flag
 * back and sends no notice. Only MediaClip2 and Clip are handled; for any other clip type mTrimmed
 * keeps its last value.
 */
package app.clip.fx;

import android.view.View;

import app.timeline.command.Command;
import app.timeline.Clip;
import app.timeline.MediaClip;
import app.timeline.MediaClip2;
import app.timeline.TrackClip;

public class TrimLeftCommand implements Command {

    public TrimLeftCommand(TimelineTrack track, View v) {
        this.track = track;
        this.v = v;
    }

    @Override
    public void apply() {
        final TrackClip unit = TimelineTrack.getTrackClip(v);
        if (unit != null) {
            final MediaClip timelineClip = unit.getTimelineClip();
            if (timelineClip != null) {
                if (timelineClip instanceof MediaClip2) {
                    MediaClip2 mediaClip = (MediaClip2) timelineClip;
                    // The old flag is saved before it is overwritten. For a reversed clip not yet
                    // flagged, mTrimmed becomes false and the flag becomes true; revert sets it
                    // back to false.
                    mTrimmed = mediaClip.isTrimmedAfterReverse();
                    mediaClip.setTrimmedAfterReverse(mediaClip.isReverse());
                } else if (timelineClip instanceof Clip) {
                    Clip clip = (Clip) timelineClip;
                    mTrimmed = clip.isTrimmedAfterReverse();
                    clip.setTrimmedAfterReverse(clip.isReverse());
                }
            }
        }
        // The track is notified even when no unit or clip was found for the view.
        track.notifyClipTrimmed(v);
    }

    @Override
    public void revert() {
        final TrackClip unit = TimelineTrack.getTrackClip(v);
        if (unit != null) {
            final MediaClip timelineClip = unit.getTimelineClip();
            if (timelineClip != null) {
                if (timelineClip instanceof MediaClip2) {
                    MediaClip2 mediaClip = (MediaClip2) timelineClip;
                    mediaClip.setTrimmedAfterReverse(mTrimmed);
                } else if (timelineClip instanceof Clip) {
                    Clip clip = (Clip) timelineClip;
                    clip.setTrimmedAfterReverse(mTrimmed);
                }
            }
        }
    }

    @Override
    public String toString() {
        return "C_onItemTrimLeft";
    }

    public final TimelineTrack track;
    public final View          v;
    /**
     * Starts false, so a revert before any apply clears the flag.
     */
    public       boolean       mTrimmed;
}
