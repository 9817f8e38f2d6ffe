/*
 * Undoable change of one Clip's RoiSetting. apply passes undoRoi and revert passes redoRoi to
 * VpTrack.applyRoi. Unlike the speed and stabilization commands, it calls no bindView itself.
 */
package app.clip.fx;

import app.timeline.command.CommandGroup;
import app.timeline.Clip;
import app.timeline.RoiSetting;

// Command
public class UpdateClipRoiCommand extends CommandGroup {
    public final VpTrack timeline;
    public final Clip clip;

    public final RoiSetting undoRoi;
    public final RoiSetting redoRoi;

    public UpdateClipRoiCommand(VpTrack timeline, Clip clip, RoiSetting undoRoi, RoiSetting redoRoi) {
        this.timeline = timeline;
        this.clip = clip;
        this.undoRoi = undoRoi;
        this.redoRoi = redoRoi;
    }

    @Override
    public void apply() {
        this.timeline.applyRoi(this.clip, undoRoi);
    }

    @Override
    public void revert() {
        this.timeline.applyRoi(this.clip, redoRoi);
    }

    @Override
    public String toString() {
        return "C_updateTimelineClipROIEffect";
    }
}
