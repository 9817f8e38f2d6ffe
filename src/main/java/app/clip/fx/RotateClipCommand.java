/*
 * Undoable rotation for one clip view: apply sets degrees plus 90, wrapped to 0–359, and revert
 * restores degrees. For example, degrees 270 applies 0 and reverts to 270, so degrees is the
 * rotation before the step.
 */
package app.clip.fx;

import android.view.View;

import app.timeline.command.Command;

public class RotateClipCommand implements Command {
    public final TimelineTrack timeline;
    public final View view;

    public final int degrees;

    public RotateClipCommand(TimelineTrack timeline, View view, int degrees) {
        this.timeline = timeline;
        this.view = view;
        this.degrees = degrees;
    }

    @Override
    public void apply() {
        timeline.setRotation(view, (degrees + 90) % 360);
    }

    @Override
    public void revert() {
        timeline.setRotation(view, degrees);
    }

    @Override
    public String toString() {
        return "C_rotateClip";
    }
}
