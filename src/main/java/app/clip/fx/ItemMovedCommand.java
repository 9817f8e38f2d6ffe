/*
 * Command whose apply reports the stored view to the track as clicked. revert does nothing, so
 * undo keeps the click notice as apply left it.
 */
package app.clip.fx;

import android.view.View;

import app.timeline.command.Command;

public class ItemMovedCommand implements Command {

    public ItemMovedCommand(TimelineTrack track, View v) {
        this.track = track;
        this.v = v;
    }

    @Override
    public void apply() {
        track.notifyClipClicked(v);
    }

    @Override
    public void revert() {
    }

    @Override
    public String toString() {
        return "C_onItemMoved";
    }

    public final TimelineTrack track;
    public final View          v;
}
