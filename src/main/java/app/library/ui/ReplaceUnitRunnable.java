package app.library.ui;

import app.editor.items.DriveItem;

/**
 * Swaps the downloaded local unit in for the cloud unit it was reloaded from, at the same row.
 */
public class ReplaceUnitRunnable implements Runnable {
    public final LibraryListAdapter adapter;
    public final DriveItem reloaded;
    public final int position;
    public final DriveItem unit;

    public ReplaceUnitRunnable(LibraryListAdapter adapter, DriveItem reloaded, int position, DriveItem unit) {
        this.adapter = adapter;
        this.reloaded = reloaded;
        this.position = position;
        this.unit = unit;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        // The list may have changed since the reload started; only the same unit is replaced.
        if (position < adapter.getCount() && adapter.getItem(position) == unit) {
            adapter.remove(unit);
            adapter.insert(reloaded, position);
        }
    }
}
