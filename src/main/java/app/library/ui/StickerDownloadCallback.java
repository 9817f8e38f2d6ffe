/*
 * Handles a sticker list response for one aspect ratio by queuing a download for each sticker not
 * yet stored in the matching folder: the base stickers folder or its "_9_16" or "_1_1" variant.
 * Tasks are registered in LibraryAdapter4's shared task map by content id, so a sticker already
 * downloading is not queued again, and a start stat is posted per sticker that passes the file
 * check. Errors are logged, and toasted only when offline.
 */
package app.library.ui;

import android.util.Log;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;

import app.editor.items.StickerItem;
import app.network.NetworkManager;
import app.download.task.DownloadTask;
import app.net.fonts.ApiError;
import app.net.fonts.GuidTask;
import app.net.fonts.ItemListResponse;
import app.iap.ContentItem;
import app.iap.FlurryAnalytics;
import app.stats.log.AdStats;
import app.diagnostics.FileUtils;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;

public class StickerDownloadCallback implements GuidTask.GuidCallback {
    public final LibraryAdapter4.ItemBinder holder;
    public final ContentItem.RelatedItem aspectRatio;
    public final NetworkManager downloader;

    public StickerDownloadCallback(
            final LibraryAdapter4.ItemBinder holder,
            final ContentItem.RelatedItem aspectRatio,
            final NetworkManager downloader) {
        this.holder = holder;
        this.aspectRatio = aspectRatio;
        this.downloader = downloader;
    }

    @Override
    public void onResult(ItemListResponse response) {
        ArrayList<ContentItem> list = response.getItems();
        int stickerSize = list.size();

        for (int i = 0; i < stickerSize; ++i) {
            ContentItem item = list.get(i);

            StickerItem entity = LibraryAdapter4.newStickerItem(item, null);

            String stickerPath = App.getStickersDir();
            // aspectRatio and its ratio must be non-null; any ratio other than the two listed,
            // such as "16_9", uses the base folder.
            if (aspectRatio.ratio.equals("9_16")) {
                stickerPath = stickerPath + "_9_16";
            } else if (aspectRatio.ratio.equals("1_1")) {
                stickerPath = stickerPath + "_1_1";
            }

            File stickerFolder = new File(stickerPath);
            // Runs for every item, so the folder and its .nomedia file exist even when every
            // sticker is skipped.
            FileUtils.ensureDirectory(stickerFolder);
            FileUtils.createNoMediaFile(stickerFolder);

            File stickerCheckFile = new File(stickerPath + File.separator + item.guid);
            // continue skips only this item. Later items still get their download and stat.
            if (stickerCheckFile.exists())
                continue;

            // Existence is tested by guid, but the file is saved as the content id plus ".dzp" in
            // the same folder.
            final File downloadFile = new File(
                    stickerPath
                            + File.separator
                            + entity.getContentId()
                            + ".dzp");

            // Only spaces are percent-encoded; URI.create throws IllegalArgumentException for
            // other illegal characters.
            final String thumbUrl = entity.getDownloadUrl()
                    .replace(" ", "%20");
            if (!LibraryAdapter4.getDownloadTasks()
                    .containsKey(entity.getContentId())) {
                FlurryAnalytics.logDownloadEvent("CloudSticker",
                        null,
                        entity.getContentId(),
                        "auto_download",
                        "");
                final DownloadTask task =
                        new DownloadTask(downloader,
                                URI.create(thumbUrl), downloadFile,
                                holder.createDownloadCallback(downloadFile, entity, downloader));
                // The task is stored on the entity and in the shared map before the downloader
                // gets it, so lookups by content id find it from then on.
                entity.downloadTask = task;
                LibraryAdapter4.getDownloadTasks().put(entity.getContentId(), task);
                downloader.addTask(task);
            }

            // Posted for every sticker that passed the file check, even when its task already
            // existed.
            AdStats.StatsEvent event = new AdStats.StatsEvent();
            event.type = AdStats.StatsEvent.EventType.
                    CONTENT_START_DOWNLOAD;
            event.contentId = entity.getContentId();
            AdStats.post(event);
        }
    }

    /**
     * Cancellation does nothing here; tasks already added stay with the downloader.
     */
    @Override
    public void onCancel(Void result) {
    }

    @Override
    public void error(ApiError error) {
        // Errors are always logged; a toast appears only when no network is available.
        Log.d("CLStickerLib", error.toString());
        if (!App.isNetworkAvailable()) {
            App.showShortToast(R.string.network_not_available);
        }
    }
}
