/*
 * Undoable command that marks a clip as split after reverse when the clip is currently reversed.
 * The unit is looked up from the view at construction. apply() stores the previous split flag and
 * sets the flag to the clip's reverse state, and revert() writes the stored flag back.
 * ApplyReverseClipCommand reads this flag to choose how to remap the trim range.
 */
package app.clip.fx;

import android.view.View;

import app.timeline.command.Command;
import app.timeline.Clip;
import app.timeline.MediaClip;
import app.timeline.MediaClip2;
import app.timeline.TrackClip;

public class SplitClipCommand implements Command {
    public final View view;
    public TrackClip unit;
    public final TimelineTrack controller;
    public boolean wasSplit;

    public SplitClipCommand(TimelineTrack controller, View view) {
        this.controller = controller;
        this.view = view;
        // A view without a unit leaves unit null, and both apply() and revert() then do nothing.
        unit = TimelineTrack.getTrackClip(view);
        wasSplit = false;
    }

    @Override
    public void apply() {
        if (unit != null) {
            MediaClip clipVideo = unit.getTimelineClip();
            if (clipVideo != null) {
                if (clipVideo instanceof MediaClip2) {
                    MediaClip2 clip2 = (MediaClip2) clipVideo;
                    wasSplit = clip2.isSplittedAfterReverse();
                    // A clip that is not reversed has the flag cleared, e.g. reverse false and
                    // flag true gives false.
                    clip2.setSplittedAfterReverse(clip2.isReverse());
                } else if (clipVideo instanceof Clip) {
                    Clip clip = (Clip) clipVideo;
                    wasSplit = clip.isSplittedAfterReverse();
                    clip.setSplittedAfterReverse(clip.isReverse());
                }
            }
        }
    }

    @Override
    public void revert() {
        if (unit != null) {
            MediaClip clipVideo = unit.getTimelineClip();
            if (clipVideo != null) {
                if (clipVideo instanceof MediaClip2) {
                    MediaClip2 clip2 = (MediaClip2) clipVideo;
                    clip2.setSplittedAfterReverse(wasSplit);
                } else if (clipVideo instanceof Clip) {
                    Clip clip = (Clip) clipVideo;
                    clip.setSplittedAfterReverse(wasSplit);
                }
            }
        }
    }

    @Override
    public String toString() {
        return "C_updateToSplit";
    }
}
