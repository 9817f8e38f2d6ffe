/*
 * Handles a tap on a cloud sticker's download button: it logs the click to analytics and ad stats,
 * then starts the download through the binder. When the download-warning hint is due and the
 * network is metered, the start is deferred behind a warning dialog and run later by
 * StartDownloadRunnable.
 */
package app.library.ui;

import android.view.View;

import app.cloud.api.net.NetworkUtils;
import app.cloud.drive.upload.DriveManager;
import app.editor.items.StickerItem;
import app.iap.FlurryAnalytics;
import app.editor.hint.HintManager;
import app.stats.log.AdStats;

public class DownloadClickListener implements View.OnClickListener {
    public final LibraryAdapter4.ItemBinder binder;
    public final StickerItem item;
    public final LibraryAdapter4.ItemViewHolder holder;

    public DownloadClickListener(LibraryAdapter4.ItemBinder binder, StickerItem item, LibraryAdapter4.ItemViewHolder holder) {
        this.binder = binder;
        this.item = item;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        FlurryAnalytics.logDownloadEvent("CloudSticker", null,
                item.getContentId(), "click_download", "");
        AdStats.StatsEvent event = new AdStats.StatsEvent();
        event.type = AdStats.StatsEvent.EventType.CONTENT_CLICK_DOWNLOAD;
        event.contentId = item.getContentId();
        AdStats.post(event);

        // Both conditions must hold; on an unmetered network, or once the hint no longer shows,
        // the download starts at once.
        if (HintManager.HintType.DOWNLOAD_WARNING.shouldShow() && NetworkUtils.isMeteredNetwork()) {
            DriveManager.getInstance().showDownloadWarning(new StartDownloadRunnable(this));
        } else {
            binder.bindDownloadButton(item, holder);
        }
    }
}
