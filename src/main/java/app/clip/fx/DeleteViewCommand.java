package app.clip.fx;

import android.view.View;

import app.timeline.command.Command;

import com.torletro.powerdirector.widget.TLScalableView;

public class DeleteViewCommand implements Command {

    /**
     * index is fixed when the command is built. Undo reinserts there regardless of where the view
     * was when apply removed it.
     */
    public DeleteViewCommand(VpTrack o, TLScalableView v, int index) {
        this.o = o;
        this.v = v;
        this.index = index;
    }

    @Override
    public void apply() {
        o.removeClip(v);
    }

    @Override
    public void revert() {
        o.insertClip((View) v, index);
    }

    @Override
    public String toString() {
        return "deleteSelectedView VP at index: " + index;
    }

    public final VpTrack o;
    public final TLScalableView v;
    public final int           index;
}
