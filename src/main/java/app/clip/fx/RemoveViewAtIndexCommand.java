package app.clip.fx;

import android.view.View;

import app.timeline.command.Command;

public class RemoveViewAtIndexCommand implements Command {

    /**
     * index is the position restored on undo. currentIndex records where the view actually sat
     * when removed and is only used for the log. It is -1 before the first apply.
     */
    public RemoveViewAtIndexCommand(TimelineTrack o, View v, int index) {
        this.o       = o;
        this.v           = v;
        this.index       = index;
        this.currentIndex = -1;
    }

    @Override
    public void apply() {
        currentIndex = o.contentLayout.indexOfChild(v);
        o.removeClip(v);
    }

    @Override
    public void revert() {
        currentIndex = index;
        o.insertClip(v, currentIndex);
    }

    @Override
    public String toString() {
        return "C_removeViewAtIndex index " + currentIndex;
    }

    public final TimelineTrack o;
    public final int           index;
    public final View          v;
    public       int           currentIndex;
}
