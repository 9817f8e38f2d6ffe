/*
 * Turns a template list response into store items for the library screen. Each template becomes a
 * ColorPresetItem, which is kept only if it has thumbnail URLs. A kept item goes into the
 * activity's loaded items under its id and gets a NOT_READY lock state under its SKU. Afterwards
 * the activity shows whatever it has, and the holder's items callback receives a new list of all
 * loaded items. Success, error and cancel all end by starting another asynchronous library load.
 */
package app.project.ui;

import android.util.Log;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.project.StoreLibraryActivity;

import java.util.ArrayList;

import app.editor.items.ColorPresetItem;
import app.editor.items.LockableItem;
import app.iap.Clip;
import app.iap.VideoItem;
import app.net.fonts.ApiError;
import app.net.fonts.TemplateListResponse;
import app.net.fonts.TidListTask;

public class StoreLibraryLoadCallback implements TidListTask.TidListCallback
{
    public final StoreLibraryItemsCallback holder;

    public StoreLibraryLoadCallback(StoreLibraryItemsCallback callback) {
        this.holder = callback;
    }

    @Override
    public void onResult(TemplateListResponse result) {
        ArrayList<VideoItem> allItems = result.getTemplates();
        // A null or empty template list skips conversion, but the items callback still fires with
        // any items already loaded.
        if (allItems != null && allItems.size() > 0) {
            for (VideoItem itemSrc : allItems) {
                ArrayList<Clip> clips = itemSrc.getClips();
                // One MIME type is collected per clip, in clip order.
                ArrayList<String> mimeTypes = new ArrayList<>();
                for (Clip clip : clips) {
                    mimeTypes.add(clip.getMimeType());
                }
                // When the template has no duration, the value from VideoItem.getUrlById on the
                // template path is passed in its place.
                ColorPresetItem itemDest = new ColorPresetItem(
                        itemSrc.getDisplayName(),
                        mimeTypes,
                        itemSrc.getId(),
                        itemSrc.getClipPath(0),
                        itemSrc.getResolution(),
                        itemSrc.getDuration() != null ? itemSrc.getDuration() : VideoItem.getUrlById(itemSrc.getPath()),
                        itemSrc.getCodec(),
                        itemSrc.getCategory(),
                        clips,
                        itemSrc.getPath(),
                        false);
                // Items without thumbnail URLs are dropped and get no lock state entry.
                if (itemDest.getThumbnailUrls() != null && !itemDest.getThumbnailUrls().isEmpty()) {
                    StoreLibraryActivity.getLoadedItems(holder.activity).put(
                            itemSrc.getId(),
                            itemDest);
                    StoreLibraryActivity.getItemStates().put(
                            itemDest.getSku(),
                            LockableItem.LockState.NOT_READY);
                }
            }
        }
        StoreLibraryActivity.showItemsIfAny(holder.activity);
        // A new list is built, so later changes to the loaded items do not reach the list already
        // handed over.
        holder.callback.onItemsReady(
                new ArrayList<>(
                        StoreLibraryActivity.getLoadedItems(holder.activity).values()
                )
        );
        holder.activity.loadLibraryAsync();
    }

    @Override
    public void error(ApiError apiError) {
        Log.d(StoreLibraryActivity.getTag(), apiError.toString());
        // Network availability picks between the no-network toast and the server-failure toast.
        // The error itself is only logged.
        if ( !App.isNetworkAvailable()) {
            App.showShortToast(R.string.network_not_available);
        } else {
            App.showShortToast(R.string.network_connect_to_server_fail);
        }
        this.holder.activity.loadLibraryAsync();
    }

    @Override
    public void onCancel(Void param1) {
        this.holder.activity.loadLibraryAsync();
    }
}
