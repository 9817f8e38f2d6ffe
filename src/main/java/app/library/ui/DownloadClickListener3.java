/*
 * Click handler for a row's cancel button: it hands the bound color preset item to the loader,
 * which stops that item's download.
 */
package app.library.ui;

import android.view.View;

import app.editor.items.ColorPresetItem;

class DownloadClickListener3 implements View.OnClickListener {
    private final LibraryAdapter3.DownloadLoader loader;
    private final ColorPresetItem item;

    DownloadClickListener3(LibraryAdapter3.DownloadLoader loader, ColorPresetItem item) {
        this.loader = loader;
        this.item = item;
    }

    public void onClick(View v) {
        this.loader.cancelDownload(this.item);
    }
}
