package app.clip.fx;

import android.view.View;

import app.timeline.command.Command;

public class ItemMovedCommand implements Command {

    public ItemMovedCommand(TimelineTrack o, View v) {
        this.o = o;
        this.v = v;
    }

    @Override
    public void apply() {
        o.notifyClipClicked(v);
    }

    /**
     * Apply only sends a notification, so undo has nothing to reverse.
     */
    @Override
    public void revert() {
    }

    @Override
    public String toString() {
        return "C_onItemMoved";
    }

    public final TimelineTrack o;
    public final View          v;
}
