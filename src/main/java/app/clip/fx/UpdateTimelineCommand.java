package app.clip.fx;

import app.timeline.command.Command;

public class UpdateTimelineCommand implements Command {

    public UpdateTimelineCommand(TimelineTrack o, int from, int to) {
        this.o = o;
        this.from = from;
        this.to = to;
    }

    @Override
    public void apply() {
        o.updateTimeline(from, to);
    }

    /**
     * Undo does not reverse updateTimeline(from, to).
     */
    @Override
    public void revert() {

    }

    @Override
    public String toString() {
        return "C_updateTimeline from " + from + " to " + to;
    }


    public final TimelineTrack o;
    public final int           from;
    public final int           to;
}
