package app.library.ui;

import app.editor.items.DriveItem;

/**
 * A downloaded file that MediaStore does not list yet stays as it was: its row is redrawn so it
 * leaves the downloading look.
 */
public class ReloadFailedRunnable implements Runnable {
    public final LibraryListAdapter adapter;
    public final DriveItem unit;

    public ReloadFailedRunnable(LibraryListAdapter adapter, DriveItem unit) {
        this.adapter = adapter;
        this.unit = unit;
    }

    @Override
    public void run() {
        adapter.notifyDataSetChanged();
    }
}
