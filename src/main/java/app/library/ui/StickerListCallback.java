/*
 * Handles one page of folder results for the sticker library. Each folder reuses the item already
 * in the adapter's key set and map, or a new item is created and registered there. The folder is
 * then marked NOT_READY in the shared cache and posted to the main thread to be added. A non-empty
 * page requests the next page with the same query and callback; an empty page, or a page that
 * arrives while the adapter is loading, completes the callback instead.
 */
package app.library.ui;

import android.util.Log;

import app.net.fonts.FolderItem;
import app.net.fonts.ApiError;
import app.net.fonts.EffectListTask;
import app.net.fonts.FolderItemResult;
import app.editor.items.LockableItem;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;

import java.util.ArrayList;

public class StickerListCallback implements EffectListTask.EffectListCallback {
    public final LibraryAdapter4 owner;
    public final int offset;
    public final String query;
    public final LoadCallback next;

    public StickerListCallback(LibraryAdapter4 owner, int offset, String query, LoadCallback next) {
        this.owner = owner;
        this.offset = offset;
        this.query = query;
        this.next = next;
    }

    @Override
    public void onResult(FolderItemResult result) {
        // A released adapter ends the call before onLoadFinished runs.
        if (owner.isReleased())
            return;
        ArrayList<FolderItem> folderItems = result.getFolderItems();
        // A page that arrives while isLoading is true is handled like an empty page.
        if (folderItems != null && folderItems.size() > 0 && !owner.isLoading()) {
            for (FolderItem mediaInfo : folderItems) {
                // Release is checked again for each folder, so the loop stops partway through a
                // page once the adapter is released.
                if (owner.isReleased())
                    return;
                LockableItem item;
                // A folder id that is already known reuses its item, so it is not created twice,
                // but it is still posted to be added again below.
                if (owner.getFolderKeys().contains(mediaInfo.folderId)) {
                    item = owner.getFolderItems().get(mediaInfo.folderId);
                } else {
                    item = new LockableItem(mediaInfo.title, mediaInfo.imageUrls, mediaInfo.folderId,
                            mediaInfo.videoUrl, mediaInfo.iapItemId, mediaInfo.description);
                    owner.getFolderKeys().add(mediaInfo.folderId);
                    owner.getFolderItems().put(mediaInfo.folderId, item);
                }
                // The cache entry is reset to NOT_READY for every folder, reused ones included.
                LibraryAdapter4.getFolderCache().put(item.getSku(), LockableItem.LockState.NOT_READY);
                App.runOnMainThread(new AddItemTask(this, item));
            }
            // The next offset is offset plus defaultCount(), so successive pages ask for 0, n, 2n
            // and so on, where n is the default count.
            owner.downloadItems(offset + EffectListTask.defaultCount(), query, next);
        } else {
            next.onComplete();
        }
        // This runs after the next page is requested, not after that request returns.
        owner.onLoadFinished();
    }

    @Override
    public void onCancel(Void value) {
        owner.onLoadFinished();
    }

    @Override
    public void error(ApiError error) {
        Log.d("CLStickerLib", error.toString());
        // Both the offline and the online error cases show a toast before loading is marked
        // finished.
        if (!App.isNetworkAvailable())
            App.showShortToast(R.string.network_not_available);
        else
            App.showShortToast(R.string.network_connect_to_server_fail);
        owner.onLoadFinished();
    }
}
