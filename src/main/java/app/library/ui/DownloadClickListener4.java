package app.library.ui;

import android.view.View;

import app.editor.items.ColorPresetItem;
import app.iap.FlurryAnalytics;

/**
 * Download button of a selected colour preset row: logs the click and starts the preset's
 * download into that row.
 */
class DownloadClickListener4 implements View.OnClickListener {
    private final LibraryAdapter3.DownloadLoader loader;
    private final ColorPresetItem item;
    private final LibraryAdapter3.ItemViewHolder holder;

    DownloadClickListener4(LibraryAdapter3.DownloadLoader loader, ColorPresetItem item, LibraryAdapter3.ItemViewHolder holder) {
        this.loader = loader;
        this.item = item;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        FlurryAnalytics.logDownloadEvent("CloudColorPresetEffectTemplate", null, item.getKey(), "click_download", "");
        loader.startDownload(item, holder);
    }
}
