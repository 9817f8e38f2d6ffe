/*
 * Runnable for a pending long press on the library grid: it marks the grid dirty, forwards the
 * saved event to the grid's gesture listener as a long press, then clears postedTask on the grid.
 */
package app.ui.dialog;

import android.view.MotionEvent;

import com.torletro.powerdirector.widget.LibraryGridView;

public class LongPressTask implements Runnable {

    public final LibraryGridTouchListener owner;
    public final MotionEvent event;

    public LongPressTask(LibraryGridTouchListener owner, MotionEvent event) {
        this.owner = owner;
        this.event = event;
    }

    @Override
    public void run() {
        owner.gridView.dirty = true;
        LibraryGridView.gestureListenerOf(owner.gridView).onLongPress(event);
        owner.gridView.postedTask = null;
    }
}
