package app.editor.preview2;

import android.view.View;

import app.clip.fx.PipTimelineController;
import app.editor.items.LibraryUnit;

/**
 * Adds the unit to the given PiP track at the given view and time. finishAdd always runs after the
 * unit has been added.
 */
public class ApplyPiPRunnable implements Runnable {
    public final AutoAddHandler owner;
    public final PipTimelineController pip;
    public final LibraryUnit item;
    public final View view;
    public final long time;

    /**
     * @param owner The owning handler
     * @param pip The PiP track
     * @param item The target item add to PiP track
     * @param view The target view associated with the item
     * @param time The target time to put the item on the timeline
     */
    public ApplyPiPRunnable(
            final AutoAddHandler owner,
            final PipTimelineController pip,
            final LibraryUnit item,
            final View view,
            final long time
    ) {
        this.owner = owner;
        this.pip = pip;
        this.item = item;
        this.view = view;
        this.time = time;
    }

    @Override
    public void run() {
        this.pip.addUnit(this.item, this.view, this.time);
        AutoAddHandler.finishAdd(this.owner);
    }
}
