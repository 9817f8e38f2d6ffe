/*
 * Gesture callbacks for a library grid. Down and fling go straight to the grid and scroll moves it
 * sideways. Long press and single tap turn the touch into an item position, act on that position
 * and record it as the last touched index.
 */
package app.ui.dialog;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.torletro.powerdirector.widget.LibraryGridView;

public class LibraryGridGestureListener extends GestureDetector.SimpleOnGestureListener
{
    public final LibraryGridView gridView;

    public LibraryGridGestureListener(LibraryGridView gridView)
    {
        this.gridView = gridView;
    }

    public final int getItemIndex(MotionEvent event)
    {
        // Shifts the raw screen x by the grid's left edge on screen before asking the grid which
        // position lies under the point.
        int x = (int) Math.floor(event.getRawX());
        int y = (int) Math.floor(event.getRawY());
        int[] location = new int[2];
        gridView.getLocationOnScreen(location);
        x -= location[0];
        return gridView.pointToPosition(x, y);
    }

    public boolean onDown(MotionEvent event)
    {
        return LibraryGridView.handleDown(gridView, event);
    }

    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        return LibraryGridView.handleFling(gridView, e1, e2, velocityX, velocityY);
    }

    public void onLongPress(MotionEvent event)
    {
        int position = getItemIndex(event);
        LibraryGridView.handleLongPress(gridView, position);
        // Stores position plus the grid's offset plus one; for example, position 2 with offset 10
        // stores 13.
        LibraryGridView.setLastTouchedIndex(gridView, position + LibraryGridView.getIndexOffset(gridView) + 1);
    }

    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
        // Only the horizontal distance is used, rounded to whole pixels, and the event is always
        // consumed.
        LibraryGridView.scrollByDistance(gridView, Math.round(distanceX));
        return true;
    }

    public boolean onSingleTapUp(MotionEvent event)
    {
        int position = getItemIndex(event);
        LibraryGridView.handleSingleTap(gridView, position);
        LibraryGridView.setLastTouchedIndex(gridView, position + LibraryGridView.getIndexOffset(gridView) + 1);
        return true;
    }
}
