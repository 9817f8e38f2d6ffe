/*
 * Handles a sticker list response by queuing a download for each sticker not yet on disk, into the
 * plain stickers folder or its "_9_16" variant chosen by aspectRatio. Tasks are recorded in
 * LibraryAdapter4's shared task map by content id, so a sticker already downloading is not queued
 * twice. Errors are logged, and toasted only when offline.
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

public class SimpleStickerDownloadCallback implements GuidTask.GuidCallback {
    public final LibraryAdapter4.ItemBinder holder;
    public final String aspectRatio;
    public final NetworkManager downloader;

    public SimpleStickerDownloadCallback(
            final LibraryAdapter4.ItemBinder holder,
            final String aspectRatio,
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
            // Only the exact string "9_16" selects the variant folder; any other ratio uses the
            // plain folder. aspectRatio must be non-null.
            if (aspectRatio.equals("9_16")) {
                stickerPath = stickerPath + "_9_16";
            }

            File stickerFolder = new File(stickerPath);
            // The folder and its .nomedia file are ensured for every item, before the skip check.
            FileUtils.ensureDirectory(stickerFolder);
            FileUtils.createNoMediaFile(stickerFolder);

            // Presence is tested by guid, while the download is written as the content id plus
            // ".dzp", e.g. folder/contentId.dzp.
            File stickerCheckFile = new File(stickerPath + File.separator + item.guid);
            // continue skips only this item. A sticker whose file exists gets no download and no
            // stat.
            if (stickerCheckFile.exists()) {
                continue;
            }

            final File downloadFile = new File(
                    stickerPath
                            + File.separator
                            + entity.getContentId()
                            + ".dzp");

            // Spaces are the only characters escaped; URI.create throws IllegalArgumentException
            // on other illegal characters.
            final String thumbUrl = entity.getDownloadUrl()
                    .replace(" ", "%20");
            // A content id already in the map keeps its existing task and is not logged again, but
            // the start stat below is still posted.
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
                entity.downloadTask = task;
                LibraryAdapter4.getDownloadTasks().put(entity.getContentId(), task);
                downloader.addTask(task);
            }

            AdStats.StatsEvent event = new AdStats.StatsEvent();
            event.type = AdStats.StatsEvent.EventType.
                    CONTENT_START_DOWNLOAD;
            event.contentId = entity.getContentId();
            AdStats.post(event);
        }
    }

    @Override
    public void onCancel(Void result) {
    }

    @Override
    public void error(ApiError error) {
        Log.d("CLStickerLib", error.toString());
        if (!App.isNetworkAvailable()) {
            App.showShortToast(R.string.network_not_available);
        }
    }
}
