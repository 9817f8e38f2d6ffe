/*
 * Download callback for one cloud font, created with the FontDownloadCallback that owns the font
 * item and a temporary and a final file. Each outcome is logged to analytics and changes the
 * shared FontManager.FontItem. Success moves the temp file into place, loads a typeface from a
 * cached copy and queues a row update. Failure and cancel queue a row reset and clear the item's
 * download fields. Progress updates are queued only when the whole percentage changes, and all
 * view work goes through App.runOnMainThread.
 */
package app.ui.dialog;

import android.graphics.Typeface;
import android.util.Log;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;

import java.io.File;

import app.network.LongPair;
import app.net.fonts.ApiError;
import app.download.task.DownloadTask;
import app.iap.Analytics;
import app.iap.FlurryAnalytics;
import app.iap.FontManager;

public class CloudFontDownloadListener implements DownloadTask.Callback
{
    /**
     * Last whole percentage sent to the UI, starting at 0, so repeated progress ticks within the
     * same percent are dropped.
     */
    public int lastProgress;
    public final File tempFile;
    public final File targetFile;
    public final FontDownloadCallback owner;

    public CloudFontDownloadListener(FontDownloadCallback fontDownloadCallback, File tempFile, File targetFile) {
        owner = fontDownloadCallback;
        this.tempFile = tempFile;
        this.targetFile = targetFile;
        lastProgress = 0;
    }

    @Override
    public void onResult(File file) {
        Log.d(owner.owner.logTag, "cloudfont downloaded: file = " + file);
        Analytics.uploadFile(file, "CloudFont");
        FlurryAnalytics.logDownloadEvent("CloudFont", file, owner.fontItem.name, "download_complete", "");
        // The rename has to come before copyToCache, because the copy is taken from targetFile,
        // not from the file passed in.
        tempFile.renameTo(targetFile);
        file = FontManager.copyToCache(targetFile);
        owner.fontItem.typeface = Typeface.createFromFile(file);
        App.runOnMainThread(new FontItemUpdateTask(this));
    }

    @Override
    public void error(ApiError apiError) {
        FlurryAnalytics.logDownloadEvent("CloudFont", null, owner.fontItem.name, "download_failed", apiError.toString());
        App.runOnMainThread(new FontItemDownloadStartTask(this));
        FontManager.FontItem fontItem = owner.fontItem;
        fontItem.downloading = false;
        fontItem.url = null;
        fontItem.filePath = null;
        if (!App.isNetworkAvailable()) {
            App.showShortToast(R.string.network_not_available);
        } else {
            App.showShortToast(R.string.download_fail);
        }
    }

    @Override
    public void onCancel(Void void_) {
        FlurryAnalytics.logDownloadEvent("CloudFont", null, owner.fontItem.name, "cancel_download", "");
        App.runOnMainThread(new FontItemDownloadResetTask(this));
        FontManager.FontItem fontItem = owner.fontItem;
        fontItem.downloading = false;
        fontItem.url = null;
        fontItem.filePath = null;
    }

    @Override
    public void onProgress(LongPair longPair) {
        int progress = (int)(longPair.getFirst() * 100L / longPair.getSecond());
        if (lastProgress != progress) {
            lastProgress = progress;
            App.runOnMainThread(new FontDownloadProgressTask(this, progress));
        }
    }
}
