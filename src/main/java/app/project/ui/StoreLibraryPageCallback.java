/*
 * Receives one page of store library folder items and keeps paging. Each item becomes a
 * LockableItem stored in the activity's loaded items by folder id, with its SKU state set to
 * NOT_READY. The next page is then requested from the index just past these items. An empty page
 * ends the paging by showing what is loaded and passing it to the callback; cancel and errors end
 * it by loading the library instead.
 */
package app.project.ui;

import android.util.Log;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.project.StoreLibraryActivity;

import app.editor.items.LockableItem;
import app.net.fonts.FolderItem;
import app.net.fonts.ApiError;
import app.net.fonts.EffectListTask;
import app.net.fonts.FolderItemResult;

import java.util.ArrayList;
import java.util.Iterator;

public class StoreLibraryPageCallback implements EffectListTask.EffectListCallback {
    /**
     * Offset of this page in the full list; the next request adds the number of items received.
     */
    public final int index;
    public final StoreLibraryActivity.ItemsCallback callback;
    public final StoreLibraryActivity activity;
    public final String sort;

    public StoreLibraryPageCallback(StoreLibraryActivity storeLibraryActivity, int index, String sort, StoreLibraryActivity.ItemsCallback callback) {
        this.activity = storeLibraryActivity;
        this.index = index;
        this.sort = sort;
        this.callback = callback;
    }

    @Override
    public void onResult(FolderItemResult folderItemResult) {
        ArrayList<FolderItem> folderItems = folderItemResult.getFolderItems();
        // A null or empty page is the only end of the paging; every other page requests another.
        if (folderItems == null || folderItems.size() <= 0) {
            StoreLibraryActivity.showItemsIfAny(this.activity);
            this.callback.onItemsReady(new ArrayList<>(StoreLibraryActivity.getLoadedItems(this.activity).values()));
            return;
        }
        Iterator<FolderItem> it = folderItems.iterator();
        while (it.hasNext()) {
            FolderItem item = it.next();
            LockableItem lockableItem = new LockableItem(item.title, item.imageUrls, item.folderId, item.videoUrl, item.iapItemId, item.description);
            // Keyed by folder id, so an item that is already present is replaced rather than
            // duplicated.
            StoreLibraryActivity.getLoadedItems(this.activity).put(item.folderId, lockableItem);
            // Every received item starts as NOT_READY by SKU, overwriting any state already stored
            // for that SKU.
            StoreLibraryActivity.getItemStates().put(lockableItem.getSku(), LockableItem.LockState.NOT_READY);
        }
        // The next page starts after the items received, e.g. index 40 with 20 items requests from
        // 60; sort and callback carry over unchanged.
        StoreLibraryActivity.loadStoreItemsFor(this.activity, this.index + folderItems.size(), this.sort, this.callback);
    }

    @Override
    public void onCancel(Void nothing) {
        this.activity.loadLibraryAsync();
    }

    @Override
    public void error(ApiError api_error) {
        Log.d(StoreLibraryActivity.getTag(), api_error.toString());
        if (!App.isNetworkAvailable()) {
            App.showShortToast(R.string.network_not_available);
        } else {
            App.showShortToast(R.string.network_connect_to_server_fail);
        }
        this.activity.loadLibraryAsync();
    }
}
