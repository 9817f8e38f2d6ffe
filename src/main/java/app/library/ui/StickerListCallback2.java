/*
 * Handles the three outcomes of one sticker folder request on behalf of a LibraryAdapter4. A
 * result turns the folder's items into StickerItems, records them in the owner's contentKeys and
 * contentItems, and appends them to the list through ListAppendTask. A result, a cancel and an
 * error each end with owner.onLoadFinished(). Only the early return for a released owner skips it.
 */
package app.library.ui;

import android.util.Log;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;

import java.util.ArrayList;

import app.editor.items.StickerItem;
import app.iap.ContentItem;
import app.net.fonts.FolderTask;
import app.net.fonts.ItemListResponse;
import app.net.fonts.ApiError;

/**
 * Receives one sticker folder's items: each becomes a StickerItem (the 1:1 variant first in
 * square projects, with its downloaded template read in), and the new ones are added to the list
 * on the main thread.
 */
public class StickerListCallback2 implements FolderTask.FolderCallback {
    public final LibraryAdapter4 owner;

    public StickerListCallback2(LibraryAdapter4 owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(ItemListResponse response) {
        // Once the owner is released, nothing is added, posted or finished.
        if (owner.isReleased()) {
            return;
        }
        ArrayList<StickerItem> added = new ArrayList<>();
        ArrayList<ContentItem> items = response.getItems();
        if (items != null) {
            for (ContentItem item : items) {
                // This runs before the duplicate check, so items already known still pass through
                // the owner's aspect-ratio update.
                boolean oneToOne = owner.updateAspectRatio(item);
                // The owner's guid set skips items that are already listed. For items with guids
                // a, b, a, only a and b are added.
                if (owner.contentKeys.contains(item.guid)) {
                    continue;
                }
                StickerItem sticker = LibraryAdapter4.newStickerItem(item, owner.getCategoryId());
                sticker.setOneToOne(oneToOne);
                LibraryAdapter4.fillStickerInfo(sticker);
                owner.contentKeys.add(item.guid);
                owner.contentItems.put(item.guid, sticker);
                added.add(sticker);
            }
        }
        // The task is posted even when nothing was added, and it does not wait for the list to
        // change.
        App.runOnMainThread(new ListAppendTask(this, added));
        owner.postToApp();
        owner.onLoadFinished();
    }

    @Override
    public void onCancel(Void nothing) {
        owner.onLoadFinished();
    }

    @Override
    public void error(ApiError error) {
        Log.d("CLStickerLib", error.toString());
        // A lost network and a server failure get different toasts, and both end the load.
        if (!App.isNetworkAvailable()) {
            App.showShortToast(R.string.network_not_available);
        } else {
            App.showShortToast(R.string.network_connect_to_server_fail);
        }
        owner.onLoadFinished();
    }
}
