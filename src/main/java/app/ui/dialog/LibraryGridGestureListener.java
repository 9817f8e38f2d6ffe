package app.ui.dialog;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.torletro.powerdirector.widget.LibraryGridView;

public class LibraryGridGestureListener extends GestureDetector.SimpleOnGestureListener
{
    public final LibraryGridView gridView;

    public LibraryGridGestureListener(LibraryGridView paramLibraryGridView)
    {
        gridView = paramLibraryGridView;
    }

    /**
     * Raw screen x is made relative to the grid by subtracting the grid's on-screen x. floor drops
     * fractional pixels.
     */
    public final int getItemIndex(MotionEvent paramMotionEvent)
    {
        int i = (int) Math.floor(paramMotionEvent.getRawX());
        int j = (int) Math.floor(paramMotionEvent.getRawY());
        int[] arrayOfInt = new int[2];
        gridView.getLocationOnScreen(arrayOfInt);
        i -= arrayOfInt[0];
        return gridView.pointToPosition(i, j);
    }

    public boolean onDown(MotionEvent paramMotionEvent)
    {
        return LibraryGridView.handleDown(gridView, paramMotionEvent);
    }

    public boolean onFling(MotionEvent paramMotionEvent1, MotionEvent paramMotionEvent2, float paramFloat1, float paramFloat2)
    {
        return LibraryGridView.handleFling(gridView, paramMotionEvent1, paramMotionEvent2, paramFloat1, paramFloat2);
    }

    public void onLongPress(MotionEvent paramMotionEvent)
    {
        int i = getItemIndex(paramMotionEvent);
        LibraryGridView.handleLongPress(gridView, i);
        LibraryGridView localLibraryGridView = gridView;
        // The stored index is shifted by the offset plus one. Example: item 2 with offset 10
        // stores 13.
        LibraryGridView.setLastTouchedIndex(localLibraryGridView, i + LibraryGridView.getIndexOffset(localLibraryGridView) + 1);
    }

    public boolean onScroll(MotionEvent paramMotionEvent1, MotionEvent paramMotionEvent2, float paramFloat1, float paramFloat2)
    {
        // distanceX is rounded to whole pixels. Returning true consumes the scroll.
        LibraryGridView.scrollByDistance(gridView, Math.round(paramFloat1));
        return true;
    }

    public boolean onSingleTapUp(MotionEvent paramMotionEvent)
    {
        int i = getItemIndex(paramMotionEvent);
        LibraryGridView.handleSingleTap(gridView, i);
        LibraryGridView localLibraryGridView = gridView;
        LibraryGridView.setLastTouchedIndex(localLibraryGridView, i + LibraryGridView.getIndexOffset(localLibraryGridView) + 1);
        return true;
    }
}
