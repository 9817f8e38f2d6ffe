/*
 * Serves as the DownloadTask callback for one colour preset. Success and failure both clear the
 * task from the item and from LibraryAdapter3's shared task map. Each row update (reload,
 * selection, progress) is posted through App.runOnMainThread.
 */
package app.library.ui;

import android.util.Log;

import app.download.task.DownloadTask;
import app.editor.EventBus;
import app.editor.items.ColorPresetItem;
import app.iap.Analytics;
import app.iap.TemplateParser;
import app.net.fonts.ApiError;
import app.network.LongPair;
import app.network.NetworkManager;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;

import java.io.File;

/**
 * Follows one colour preset download (as CloudStickerDownloadListener does for stickers): the
 * finished package is unpacked into the preset folder and read in, progress and the final state
 * are shown on the preset's row.
 */
public class ColorPresetDownloadListener implements DownloadTask.Callback {
    public final LibraryAdapter3.DownloadLoader loader;
    public final ColorPresetItem item;
    public final File zipFile;
    public final NetworkManager networkManager;
    /**
     * Holds the last percentage sent to the row. It starts at 0, so no progress is posted until
     * the download reaches 1%.
     */
    public int lastPercent;

    public ColorPresetDownloadListener(LibraryAdapter3.DownloadLoader loader, ColorPresetItem item, File zipFile, NetworkManager networkManager) {
        this.loader = loader;
        this.item = item;
        this.zipFile = zipFile;
        this.networkManager = networkManager;
    }

    @Override
    public void onResult(File targetFile) {
        Log.d("CLColorPresetLib", "Color preset downloaded: file = " + targetFile);
        Analytics.uploadFile(targetFile, "ColorPreset");
        // Removing the map entry, keyed by preset name, drops the shared reference to this
        // finished download.
        item.downloadTask = null;
        LibraryAdapter3.getDownloadTasks().remove(item.getPresetName());
        // The target folder is built as the template temp dir, a separator, then the preset path.
        // The zip is deleted only after it is unpacked there.
        TemplateParser.unzipFile(new File(TemplateParser.getTempDir() + File.separator + item.getPresetPath()), zipFile);
        zipFile.delete();
        // The reload is queued before the completion event is posted, and the selection refresh is
        // queued after it.
        App.runOnMainThread(new ReloadTask(this));
        EventBus.postAsync(EventBus.EventType.DOWNLOAD_UNIT_COMPLETE, item);
        App.runOnMainThread(new SelectionUpdateTask(this));
    }

    @Override
    public void error(ApiError error) {
        // Failure clears the task the same way as success but leaves the zip alone. The toast then
        // tells an offline device apart from other failures.
        item.downloadTask = null;
        LibraryAdapter3.getDownloadTasks().remove(item.getPresetName());
        App.runOnMainThread(new SelectionUpdateTask(this));
        if (!App.isNetworkAvailable()) {
            App.showShortToast(R.string.network_not_available);
        } else {
            App.showShortToast(R.string.download_fail);
        }
    }

    @Override
    public void onCancel(Void nothing) {
        // A cancel only drops the shared map entry, and item.downloadTask is left as it was.
        LibraryAdapter3.getDownloadTasks().remove(item.getPresetName());
    }

    @Override
    public void onProgress(LongPair progress) {
        // Multiplying by 100 before dividing keeps integer precision: 512 of 2048 bytes gives
        // 51200 / 2048 = 25.
        int percent = (int) (progress.getFirst() * 100L / progress.getSecond());
        // Only a changed percentage posts a row update, so at most one post is made per percent
        // step.
        if (lastPercent != percent) {
            lastPercent = percent;
            App.runOnMainThread(new ProgressUpdateTask3(this, percent));
        }
    }
}
