/*
 * Undoable command that sets a view's duration to a fixed value and back again, notifying
 * TimelineTrack of each change.
 */
package app.clip.fx;

import android.view.View;

import app.timeline.command.Command;

public class ExtendBlankViewCommand implements Command {
    public final View view;

    public final long newDuration;
    public final long oldDuration;
    public final TimelineTrack controller;

    public ExtendBlankViewCommand(TimelineTrack controller, View view, long duration) {
        this.controller = controller;
        this.view = view;
        newDuration = duration;
        // The old duration is read when the command is built, so it must be created before the
        // view changes; revert() restores that value whatever changes were made in between.
        oldDuration = TimelineTrack.getViewDuration(controller, view);
    }

    @Override
    public void apply() {
        controller.setViewDuration(view, newDuration);
        TimelineTrack.onViewDurationChanged(controller, view, newDuration);
    }

    @Override
    public void revert() {
        controller.setViewDuration(view, oldDuration);
        TimelineTrack.onViewDurationChanged(controller, view, oldDuration);
    }

    @Override
    public String toString() {
        return "C_extendBlankView" + " index: " + controller.contentLayout.indexOfChild(view) + ", duration: " + newDuration;
    }
}
