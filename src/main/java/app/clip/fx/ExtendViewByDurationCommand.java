/*
 * Undoable command that shifts a view's duration by a signed delta in microseconds, reading the
 * current duration each time rather than storing an absolute value.
 */
package app.clip.fx;

import android.view.View;

import app.timeline.command.Command;

public class ExtendViewByDurationCommand implements Command {
    public final TimelineTrack controller;
    public final View view;
    public final long deltaUs;

    public ExtendViewByDurationCommand(TimelineTrack controller, View view, long deltaUs) {
        this.controller = controller;
        this.view = view;
        this.deltaUs = deltaUs;
    }

    @Override
    public void apply() {
        // The result is clamped at 0: duration 1,000,000 with delta 250,000 gives 1,250,000, and
        // revert() subtracts the delta to get 1,000,000 back; a delta of -1,500,000 gives 0.
        long duration = Math.max(TimelineTrack.getViewDuration(controller, view) + deltaUs, 0);
        controller.setViewDuration(view, duration);
        TimelineTrack.onViewDurationChanged(controller, view, duration);
    }

    @Override
    public void revert() {
        long duration = Math.max(TimelineTrack.getViewDuration(controller, view) - deltaUs, 0);
        controller.setViewDuration(view, duration);
        TimelineTrack.onViewDurationChanged(controller, view, duration);
    }

    @Override
    public String toString() {
        return "C_extendViewByDurationDelta" + " index: " + controller.contentLayout.indexOfChild(view) + ", deltaUs: " + deltaUs;
    }
}
