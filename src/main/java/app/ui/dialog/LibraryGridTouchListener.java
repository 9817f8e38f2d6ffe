/*
 * Turns touches on a LibraryGridView into a long-press task shared through the grid's postedTask
 * and dirty fields. Every event is also passed to the grid's gesture detector.
 */
package app.ui.dialog;

import android.view.MotionEvent;
import android.view.View;

import com.torletro.powerdirector.widget.LibraryGridView;

public class LibraryGridTouchListener implements View.OnTouchListener {
    public final LibraryGridView gridView;
    public int downX;
    public int downY;

    public LibraryGridTouchListener(LibraryGridView gridView) { this.gridView = gridView; }

    @Override
    public boolean onTouch(View v, MotionEvent motionEvent) {
        switch(motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:

                // A new LongPressTask and down point are created only when no task is pending;
                // dirty is cleared and the task is scheduled for 300 ms later.
                if (gridView.postedTask == null) {
                    downX = (int)motionEvent.getX();
                    downY = (int)motionEvent.getY();

                    gridView.postedTask = new LongPressTask(this, motionEvent);
                }
                gridView.dirty = false;
                v.postDelayed(gridView.postedTask, 300L);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!gridView.dirty && gridView.postedTask != null) {
                    int currentX = (int)motionEvent.getX();
                    int currentY = (int)motionEvent.getY();

                    // Check for an upward drag
                    if (downY - currentY > 40) {
                        v.removeCallbacks(gridView.postedTask);
                        gridView.dirty = true;
                        gridView.postedTask.run();
                    }
                    // Check if item is dragged horizontally
                    else if ((currentX - downX > 40 || downX - currentX > 40) &&
                            Math.abs(downY - currentY) < Math.abs(currentX - downX)) {
                        v.removeCallbacks(gridView.postedTask);
                        gridView.postedTask = null;
                        gridView.dirty = false;
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // If the task has not run yet, lifting or cancelling removes it before it fires.
                if (!gridView.dirty && gridView.postedTask != null) {
                    v.removeCallbacks(gridView.postedTask);
                    gridView.postedTask = null;
                }
                break;
        }
        // If a gesture is detected, skip other listeners
        if (LibraryGridView.gestureDetectorOf(gridView).onTouchEvent(motionEvent)) {
            return true;
        }
        motionEvent.getAction();

        return false;
    }
}
