/*
 * Keeps a LibraryGridView in step with its adapter data. A change marks a pending reset and
 * redraws; an invalidation clears the selection to -1, resets at once, and redraws.
 */
package app.ui.dialog;

import android.database.DataSetObserver;

import com.torletro.powerdirector.widget.LibraryGridView;

public class LibraryGridObserver extends DataSetObserver {
    public final LibraryGridView gridView;

    public LibraryGridObserver(LibraryGridView gridView) { this.gridView = gridView; }

    @Override
    public void onChanged() {
        LibraryGridView.setPendingReset(gridView, true);
        gridView.invalidate();
        gridView.requestLayout();
    }

    @Override
    public void onInvalidated() {
        LibraryGridView.setSelectedPosition(gridView, -1);
        LibraryGridView.resetOf(gridView);
        gridView.invalidate();
        gridView.requestLayout();
    }
}
