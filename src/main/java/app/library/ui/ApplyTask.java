/*
 * Defers a selection change: run() later calls the music adapter's setSelected with the view
 * holder and flag captured at construction.
 */
package app.library.ui;

/**
 * Trigger list view set selection process
 */
public class ApplyTask implements Runnable {
    public final LibraryListAdapter.MusicAdapter owner;
    public final ItemBinder.ItemViewHolder holder;
    public final boolean flag;

    public ApplyTask(final LibraryListAdapter.MusicAdapter parent, final ItemBinder.ItemViewHolder fileView,
                     final boolean applied) {
        owner = parent;
        holder = fileView;
        flag = applied;
    }

    @Override
    public void run() {
        // The flag is passed on unchanged.
        owner.setSelected(holder, flag);
    }
}
