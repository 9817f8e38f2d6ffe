/*
 * Renders the items of a sticker folder response on the main thread. It clears the preview row,
 * shows the first item's thumbnail in the large placeholder and appends the remaining items as
 * small thumbnails.
 */
package app.ui.dialog;

import java.util.ArrayList;

import app.iap.ContentItem;
import app.net.fonts.ItemListResponse;

public class ThumbnailLoadTask implements Runnable {
    public final PreviewCallback callback;
    public final ItemListResponse response;

    public ThumbnailLoadTask(PreviewCallback callback, ItemListResponse response) {
        this.callback = callback;
        this.response = response;
    }

    @Override
    public void run() {
        PreviewDialog.clearPreviews(callback.dialog);
        ArrayList<ContentItem> items = response.getItems();
        // A null or empty item list leaves the row cleared. With two items, item 0 fills the
        // placeholder and item 1 is added without a right margin because it is the last.
        if (items != null && !items.isEmpty()) {
            for (int i = 0; i < items.size(); i++) {
                ContentItem item = items.get(i);
                String path = item.thumbnailUrl;
                if (i == 0) {
                    PreviewDialog.getImageLoader(callback.dialog)
                            .displayImage(path, PreviewDialog.getPlaceHolder(callback.dialog));
                }
                else {
                    PreviewDialog.addPathThumbOf(callback.dialog, path, i != items.size() - 1);
                }
            }
        }
    }
}
