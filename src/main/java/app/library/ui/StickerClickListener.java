/*
 * Click handler that passes its stored sticker to the binder's restoreDownload; it holds no state
 * beyond the binder and the item.
 */
package app.library.ui;

import android.view.View;

import app.editor.items.StickerItem;

public class StickerClickListener implements View.OnClickListener {
    public final LibraryAdapter4.ItemBinder binder;
    public final StickerItem item;

    public StickerClickListener(LibraryAdapter4.ItemBinder binder, StickerItem item) {
        this.binder = binder;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        binder.restoreDownload(item);
    }
}
