/*
 * Handles the reply to one font query for a row of the typeface list. A usable reply starts a file
 * download; an error or a cancel resets the row. fontItem.fontTask is cleared in every outcome,
 * since the query is over. The new DownloadTask is stored in fontItem.downloadTask, and
 * CloudFontDownloadListener receives both the temporary and the final file.
 */
package app.ui.dialog;

import java.io.File;
import java.net.URI;

import app.iap.FontInfo;
import app.iap.FontManager.FontItem;
import app.net.fonts.ApiError;
import app.net.fonts.FontListResponse;
import app.net.fonts.FontTask;
import app.network.NetworkManager;
import app.download.task.DownloadTask;

import com.torletro.powerdirector.App;

/**
 * Answer of the font query for one row of the typeface list: the file the server names is
 * downloaded to a temporary file beside the font's own path, and CloudFontDownloadListener
 * finishes the row; an error resets the row.
 */
public class FontDownloadCallback implements FontTask.FontCallback {
    public final TextEditDialog owner;
    public final FontItem fontItem;
    public final int position;

    public FontDownloadCallback(TextEditDialog owner, FontItem fontItem, int position) {
        this.owner = owner;
        this.fontItem = fontItem;
        this.position = position;
    }

    @Override
    public void onResult(FontListResponse response) {
        fontItem.fontTask = null;
        FontInfo info = null;
        // Only the first non-null entry is used. A null list, an empty list or a list of nulls
        // leaves info null, which is reported as an error carrying the response status.
        if (response.getFonts() != null) {
            for (FontInfo font : response.getFonts()) {
                if (font != null) {
                    info = font;
                    break;
                }
            }
        }
        if (info == null) {
            error(new ApiError(response.getStatus(), null));
            return;
        }
        // Downloading to path plus ".download" keeps a partial file off the font's own path, e.g.
        // fonts/a.ttf is fetched into fonts/a.ttf.download. mkdirs creates the folder first.
        File targetFile = new File(fontItem.path);
        File tempFile = new File(fontItem.path + ".download");
        targetFile.getParentFile().mkdirs();
        fontItem.url = info.fontPath;
        fontItem.filePath = tempFile.getPath();
        NetworkManager networkManager = NetworkManager.getSecondaryInstance();
        networkManager.addTask(fontItem.downloadTask = new DownloadTask(networkManager, URI.create(info.fontPath),
                tempFile, new CloudFontDownloadListener(this, tempFile, targetFile)));
    }

    @Override
    public void error(ApiError error) {
        fontItem.fontTask = null;
        fontItem.downloading = false;
        owner.currentFont = null;
        // The fields are cleared here directly, while the visible reset is handed to
        // App.runOnMainThread.
        App.runOnMainThread(new FontDownloadErrorRunnable(this, error));
    }

    /**
     * A cancel clears the same state as an error but shows nothing.
     */
    @Override
    public void onCancel(Void cancel) {
        fontItem.fontTask = null;
        fontItem.downloading = false;
        owner.currentFont = null;
    }
}
