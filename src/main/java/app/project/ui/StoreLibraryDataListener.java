/*
 * Callback for store items. When items are ready, it posts them in a StoreLibraryAddItemsRunnable
 * to the main thread, so the adapter and layout updates run there whatever thread delivered the
 * items.
 */
package app.project.ui;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.project.StoreLibraryActivity;

import java.util.ArrayList;

import app.editor.items.LockableItem;

public class StoreLibraryDataListener implements StoreLibraryActivity.ItemsCallback
{
    public final StoreLibraryActivity activity;

    public StoreLibraryDataListener(StoreLibraryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemsReady(ArrayList<LockableItem> items) {
        App.runOnMainThread(new StoreLibraryAddItemsRunnable(this, items));
    }
}
