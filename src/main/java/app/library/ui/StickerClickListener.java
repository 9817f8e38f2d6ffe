package app.library.ui;

import android.view.View;

import app.editor.items.StickerItem;

/**
 * Hands the item back to StickerBinder.restoreDownload. The binder and item are fixed when the
 * listener is built.
 */
public class StickerClickListener implements View.OnClickListener {
    public final StickerLibraryAdapter.StickerBinder binder;
    public final StickerItem item;

    public StickerClickListener(StickerLibraryAdapter.StickerBinder binder, StickerItem item) {
        this.binder = binder;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        StickerLibraryAdapter.StickerBinder.restoreDownload(binder, item);
    }
}
