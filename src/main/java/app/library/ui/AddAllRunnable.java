/*
 * Appends a prepared list to a LibraryListAdapter and then notifies it, so both steps happen in
 * one posted run.
 */
package app.library.ui;

import java.util.ArrayList;

public class AddAllRunnable implements Runnable {
    public final ArrayList items;
    public final LibraryListAdapter adapter;

    public AddAllRunnable(LibraryListAdapter adapter,
                          ArrayList items) {
        this.adapter = adapter;
        this.items = items;
    }

    @Override
    public void run() {
        adapter.addAll(items);
        adapter.notifyDataSetChanged();
    }
}
