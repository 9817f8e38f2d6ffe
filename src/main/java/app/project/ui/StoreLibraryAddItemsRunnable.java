/*
 * Main-thread step that interleaves the loaded items for the activity and adds them all to the
 * adapter. It then updates the grid layout and starts another asynchronous library load.
 */
package app.project.ui;

import com.torletro.powerdirector.project.StoreLibraryActivity;

import java.util.ArrayList;

public class StoreLibraryAddItemsRunnable implements Runnable
{
    public final StoreLibraryDataListener holder;
    public final ArrayList items;

    public StoreLibraryAddItemsRunnable(StoreLibraryDataListener holder, ArrayList items) {
        this.holder = holder;
        this.items = items;
    }

    @Override
    public void run() {
        StoreLibraryActivity.getAdapter(holder.activity).addAll(
                StoreLibraryActivity.interleaveItemsFor(holder.activity, items)
        );
        StoreLibraryActivity.updateGridLayoutFor(holder.activity);
        holder.activity.loadLibraryAsync();
    }
}
