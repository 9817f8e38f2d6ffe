package app.library.ui;

import android.view.View;

import app.editor.items.StickerItem;

/**
 * Forwards a sticker tap to ItemBinder.cancelDownload with the sticker bound to this listener.
 */
public class ItemClickListener2 implements View.OnClickListener {
    public final LibraryAdapter4.ItemBinder holder;
    public final StickerItem item;

    public ItemClickListener2(LibraryAdapter4.ItemBinder holder, StickerItem item) {
        this.holder = holder;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        holder.cancelDownload(item);
    }
}
