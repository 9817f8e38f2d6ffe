/*
 * Command that removes a view on apply and inserts it on revert. It keeps a position for toString
 * that changes with each call.
 */
package app.clip.fx;

import android.view.View;

import app.timeline.command.Command;

public class RemoveViewAtIndexCommand implements Command {

    public RemoveViewAtIndexCommand(TimelineTrack track, View v, int index) {
        this.track       = track;
        this.v           = v;
        this.index       = index;
        this.currentIndex = -1;
    }

    @Override
    public void apply() {
        // The position has to be read before removeClip runs. A view that is no longer a child
        // gets -1 from indexOfChild.
        currentIndex = track.contentLayout.indexOfChild(v);
        track.removeClip(v);
    }

    @Override
    public void revert() {
        // revert uses the index given at construction, not the position recorded by apply.
        // toString then reports that index.
        currentIndex = index;
        track.insertClip(v, currentIndex);
    }

    @Override
    public String toString() {
        return "C_removeViewAtIndex index " + currentIndex;
    }

    public final TimelineTrack track;
    public final int           index;
    public final View          v;
    public       int           currentIndex;
}
