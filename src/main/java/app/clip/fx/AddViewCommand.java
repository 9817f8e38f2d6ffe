/*
 * Command that puts a view into a timeline track on apply and takes that same view out on revert.
 */
package app.clip.fx;

import android.view.View;

import app.timeline.command.Command;

import com.torletro.powerdirector.widget.TLBlankView;

public class AddViewCommand implements Command {

    public AddViewCommand(TimelineTrack track, int index, View v) {
        this.track = track;
        this.index = index;
        this.v = v;
    }

    @Override
    public void apply() {
        // An index at or past the current child count becomes -1; with 3 children, index 5 is
        // passed as -1. toString still reports 5.
        final int finalIndex = index < track.contentLayout.getChildCount() ? index : -1;
        track.insertClip(v, finalIndex);
    }

    @Override
    public void revert() {
        track.removeClip(v);
    }

    @Override
    public String toString() {
        final String vName = v instanceof TLBlankView ? "blank" : "clip";
        return "C_addView " + vName + ": " + "index " + index;
    }

    public final TimelineTrack track;
    public final int           index;
    public final View v;
}
