/*
 * Command that removes a scalable view from a VP track on apply and inserts it again on revert.
 */
package app.clip.fx;

import android.view.View;

import app.timeline.command.Command;

import com.torletro.powerdirector.widget.TLScalableView;

public class DeleteViewCommand implements Command {

    public DeleteViewCommand(VpTrack track, TLScalableView v, int index) {
        this.track = track;
        this.v = v;
        this.index = index;
    }

    @Override
    public void apply() {
        track.removeClip(v);
    }

    @Override
    public void revert() {
        // The stored TLScalableView is cast so it can go to insertClip as a View. It goes back at
        // the index fixed at construction, not at one read when apply ran.
        track.insertClip((View) v, index);
    }

    @Override
    public String toString() {
        return "deleteSelectedView VP at index: " + index;
    }

    public final VpTrack track;
    public final TLScalableView v;
    public final int           index;
}
