/*
 * Command that removes a view on apply and inserts it again on revert, at the position it held
 * just before the removal.
 */
package app.clip.fx;

import android.view.View;

import app.timeline.command.Command;

public class RemoveViewCommand implements Command {

    public RemoveViewCommand(TimelineTrack track, View v) {
        this.track = track;
        this.v = v;
        // Stays -1 until apply runs, so a revert before any apply passes -1 to insertClip.
        this.index = -1;
    }

    @Override
    public void apply() {
        // Recorded before removal, because a removed view no longer has a position in
        // contentLayout.
        index = track.contentLayout.indexOfChild(v);
        track.removeClip(v);
    }

    @Override
    public void revert() {
        track.insertClip(v, index);
    }

    @Override
    public String toString() {
        return "C_removeView index: " + index;
    }

    public final TimelineTrack track;
    public final View          v;
    public       int           index;
}
