/*
 * Posted task that hands a row holder to the outer list's music adapter for auto-adding, and does
 * nothing once that adapter has been cleared.
 */
package app.library.ui;

/**
 * Hands the holder to the list's adapter for adding
 */
public class SelectRunnable implements Runnable {
    public final LibraryListAdapter.MusicAdapter outer;
    public final ItemBinder.ItemViewHolder holder;

    public SelectRunnable(LibraryListAdapter.MusicAdapter outer, ItemBinder.ItemViewHolder holder) {
        this.outer = outer;
        this.holder = holder;
    }

    @Override
    public void run() {
        if (outer.outer.musicAdapter != null) {
            outer.outer.musicAdapter.autoAdd(holder);
        }
    }
}
