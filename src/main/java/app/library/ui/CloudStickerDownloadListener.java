/*
 * Receives the callbacks of one cloud sticker download and keeps analytics, the adapter's shared
 * task map and the row's view in step with it. On success it logs and posts stats, drops the
 * item's task, unpacks the zip into a folder named after the content id beside the downloaded
 * file, deletes the zip, fills the content pack and announces completion. It then queues a
 * follow-up network task and posts a view update to the main thread. Errors and cancels also
 * remove the task from the shared map; errors additionally reset the buttons and show a toast.
 */
package app.library.ui;

import android.util.Log;

import app.download.task.DownloadTask;
import app.editor.EventBus;
import app.editor.items.StickerItem;
import app.iap.Analytics;
import app.iap.FlurryAnalytics;
import app.iap.ContentItem;
import app.iap.TemplateParser;
import app.net.fonts.ApiError;
import app.net.fonts.MkIdRetryTask;
import app.network.LongPair;
import app.network.NetworkManager;
import app.stats.log.AdStats;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;

import java.io.File;
import java.io.IOException;

public class CloudStickerDownloadListener implements DownloadTask.Callback{
    public final LibraryAdapter4.ItemBinder binder;
    public final StickerItem item;
    public final File zipFile;
    public final NetworkManager networkManager;
    /**
     * Last whole percent posted to the view; it starts at 0, so a first report of 0 percent posts
     * nothing.
     */
    public int lastPercent;

    public CloudStickerDownloadListener(LibraryAdapter4.ItemBinder binder, StickerItem item, File zipFile, NetworkManager networkManager) {
        this.binder = binder;
        this.item = item;
        this.zipFile = zipFile;
        this.networkManager = networkManager;
        this.lastPercent = 0;
    }

    @Override
    public void onResult(File targetFile) {
        Log.d("CLStickerLib", "Cloud sticker downloaded: file = " + targetFile);
        Analytics.uploadFile(targetFile, "CloudSticker");
        FlurryAnalytics.logDownloadEvent("CloudSticker", targetFile,
                item.getContentId(), "download_complete", "");
        AdStats.StatsEvent event = new AdStats.StatsEvent();
        event.type = AdStats.StatsEvent.EventType.CONTENT_DOWNLOADED;
        event.contentId = item.getContentId();
        AdStats.post(event);
        // Clears both references to the finished task: the field on the item and the entry keyed
        // by content id in the adapter's shared map.
        item.downloadTask = null;
        if (LibraryAdapter4.getDownloadTasks().containsKey(item.getContentId())) {
            LibraryAdapter4.getDownloadTasks().remove(item.getContentId());
        }
        // The archive is unpacked into a folder named after the content id in the same directory
        // as targetFile, then the zip file itself is deleted.
        String parentPath = targetFile.getParent();
        TemplateParser.unzipFile(new File(parentPath + File.separator + item.getContentId()), zipFile);
        zipFile.delete();
        // Set when any related item has the ratio string "1_1"; the loop keeps going after a match
        // and the flag is never cleared.
        boolean is1to1Template = false;
        for (ContentItem.RelatedItem relatedItem: item.getRelatedItems()) {
            if (relatedItem.ratio.equals("1_1")) {
                is1to1Template = true;
            }
        }
        // Leave a marker file for stickers that come with a 1:1 variant
        if (parentPath.equals(TemplateParser.getOrCreateDir(""))
                && is1to1Template) {
            File monitoredFile = new File(parentPath + File.separator + item.getContentId() + File.separator + "has1to1.tmp");
            if (!targetFile.exists()) {
                try {
                    monitoredFile.createNewFile();
                } catch (IOException e) {
                    // Ignore.
                }
            }
        }

        // Completion is announced on the event bus before the view update, which
        // App.runOnMainThread hands to the main thread.
        LibraryAdapter4.fillContentPack(item);
        EventBus.postAsync(EventBus.EventType.DOWNLOAD_UNIT_COMPLETE, item);
        networkManager.addTask(new MkIdRetryTask(networkManager, item.getMkId(), new NoOpDownloadCallback(this)));

        App.runOnMainThread(new UpdateViewTask(this));
    }

    @Override
    public void error(ApiError error) {
        FlurryAnalytics.logDownloadEvent("CloudSticker", null,
                item.getContentId(), "download_failed", error.toString());
        if (LibraryAdapter4.getDownloadTasks().containsKey(item.getContentId())) {
            LibraryAdapter4.getDownloadTasks().remove(item.getContentId());
        }
        // The button reset runs on the main thread; the toast then tells a missing network apart
        // from any other failure.
        App.runOnMainThread(new UpdateButtonsTask(this));
        if (!App.isNetworkAvailable()) {
            App.showShortToast(R.string.network_not_available);
        } else {
            App.showShortToast(R.string.download_fail);
        }
    }

    @Override
    public void onCancel(Void result) {
        FlurryAnalytics.logDownloadEvent("CloudSticker", null,
                item.getContentId(), "cancel_download", "");
        if (LibraryAdapter4.getDownloadTasks().containsKey(item.getContentId())) {
            LibraryAdapter4.getDownloadTasks().remove(item.getContentId());
        }
    }

    @Override
    public void onProgress(LongPair progress) {
        // Whole percent done, e.g. 1,500 of 4,000 gives 150000 / 4000 = 37; multiplying by 100L
        // before dividing keeps the fraction from truncating to 0.
        int percent = (int) (progress.getFirst() * 100L / progress.getSecond());
        // Posting only on change means at most one main-thread update per percent step.
        if (lastPercent != percent) {
            lastPercent = percent;
            App.runOnMainThread(new SetProgressTask(this, percent));
        }
    }
}
