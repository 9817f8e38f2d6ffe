package app.library.ui;

import app.net.fonts.PagedEffectTask;

/**
 * Receives one page of stickers requested by LibraryAdapter4.startFolderDownload; the items are
 * handled as a folder's items are.
 */
public class StickerLoadCallback extends StickerListCallback2 implements PagedEffectTask.PagedEffectCallback {
    public final int page;
    public final String order;

    public StickerLoadCallback(LibraryAdapter4 owner, int page, String order) {
        super(owner);
        this.page = page;
        this.order = order;
    }
}
