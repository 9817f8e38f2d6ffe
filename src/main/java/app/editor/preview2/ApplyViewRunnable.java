package app.editor.preview2;

import android.view.View;

import app.editor.items.LibraryUnit;

/**
 * Adds the unit to the video track at the given view and time, then ends the add on the owning
 * handler.
 */
public class ApplyViewRunnable implements Runnable {
    public final AutoAddHandler owner;
    public final LibraryUnit item;
    public final View view;
    public final long time;

    /**
     * @param owner The owning handler
     * @param item The target item
     * @param view The target view associated with the item
     * @param time The target time
     */
    public ApplyViewRunnable(
            final AutoAddHandler owner,
            final LibraryUnit item,
            final View view,
            final long time
    ) {
        this.owner = owner;
        this.item = item;
        this.view = view;
        this.time = time;
    }

    @Override
    public void run() {
        EditorPanel.videoTrackFieldOf(this.owner.editor).addUnit(this.item, this.view, this.time);
        AutoAddHandler.finishAdd(this.owner);
    }
}
