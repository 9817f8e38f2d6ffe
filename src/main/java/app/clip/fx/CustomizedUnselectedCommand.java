/*
 * Command whose apply calls the controller's onAfterSelect; revert does nothing, so undoing this
 * step leaves the controller as apply left it.
 */
package app.clip.fx;

import app.timeline.command.Command;

public class CustomizedUnselectedCommand implements Command {
    public CustomizedUnselectedCommand(PipTimelineController controller) {
        this.controller = controller;
    }

    @Override
    public void apply() {
        controller.onAfterSelect();
    }

    @Override
    public void revert() {

    }

    @Override
    public String toString() {
        return "C_customizedUnSelectedItem";
    }



    public final PipTimelineController controller;
}
