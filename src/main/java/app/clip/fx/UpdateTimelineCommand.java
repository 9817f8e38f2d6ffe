/*
 * Command whose apply asks the track to update its timeline from one index to another. revert is
 * empty, so undo leaves that update in place.
 */
package app.clip.fx;

import app.timeline.command.Command;

public class UpdateTimelineCommand implements Command {

    public UpdateTimelineCommand(TimelineTrack track, int from, int to) {
        this.track = track;
        this.from = from;
        this.to = to;
    }

    @Override
    public void apply() {
        track.updateTimeline(from, to);
    }

    @Override
    public void revert() {

    }

    @Override
    public String toString() {
        // Only the two indices are reported.
        return "C_updateTimeline from " + from + " to " + to;
    }


    public final TimelineTrack track;
    public final int           from;
    public final int           to;
}
