/*
 * Task2 wrapper that, when executed, asks TimelineTrack to lay out one view of its controller
 * again.
 */
package app.clip.fx;

import android.view.View;

public class ExecuteViewAction implements TimelineTrack.Task2 {
    public final TimelineTrack controller;
    public final View view;

    public ExecuteViewAction(TimelineTrack controller, View view) {
        this.controller = controller;
        this.view = view;
    }

    @Override
    public void execute() {
        TimelineTrack.relayoutView(controller, view);
    }
}
