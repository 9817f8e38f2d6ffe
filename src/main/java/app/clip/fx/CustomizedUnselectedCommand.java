package app.clip.fx;

import app.timeline.command.Command;

public class CustomizedUnselectedCommand implements Command {
    public CustomizedUnselectedCommand(PipTimelineController controller) {
        this.o = controller;
    }

    @Override
    public void apply() {
        o.onAfterSelect();
    }

    /**
     * Undo does nothing; the onAfterSelect call is not reversed.
     */
    @Override
    public void revert() {

    }

    @Override
    public String toString() {
        return "C_customizedUnSelectedItem";
    }



    public final PipTimelineController o;
}
