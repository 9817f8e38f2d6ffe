/*
 * Receives drive download callbacks for one music row. Progress and success act only while the
 * view's md5 tag still matches the reported hash. Progress posts a ProgressUpdateTask2 to the main
 * thread. Success removes the drive task, shows a toast, and asks the media scanner to index the
 * downloaded file. Error posts a DownloadErrorTask2, which runs its own tag check.
 */
package app.library.ui;

import android.media.MediaScannerConnection;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;

import app.cloud.drive.upload.DriveFileDownloader;
import app.cloud.drive.upload.DriveManager;
import app.editor.items.AudioUnit;
import app.editor.items.DriveItem;

import java.io.File;

/**
 * Runtime listener to observe drive task operation
 */
public class DownloadListener implements DriveFileDownloader.DownloadCallback {
    public final LibraryListAdapter.MusicAdapter owner;
    public final ItemBinder.ItemViewHolder item;
    public final LibraryListAdapter.MusicViewHolder viewHolder;
    public final AudioUnit itemModel;

    public DownloadListener(final LibraryListAdapter.MusicAdapter parent,
                            final ItemBinder.ItemViewHolder itemVo, LibraryListAdapter.MusicViewHolder view, AudioUnit model) {
        owner = parent;
        item = itemVo;
        viewHolder = view;
        itemModel = model;
    }

    @Override
    public void onProgress(int progress, String itemHash) {
        Object object = item.view.getTag(R.id.library_unit_cloudFileMd5);
        if (object instanceof String && item.view.getTag(R.id.library_unit_cloudFileMd5).equals(itemHash)) {
            // Nothing is posted when the bar already shows this value, which saves redundant
            // main-thread work.
            if (viewHolder.progressBar.getProgress() != progress) {
                App.runOnMainThread(new ProgressUpdateTask2(this, progress));
            }
        }
    }

    @Override
    public void onSuccess(String itemHash, boolean isRefreshAll) {
        Object object = item.view.getTag(R.id.library_unit_cloudFileMd5);
        if (object instanceof String && item.view.getTag(R.id.library_unit_cloudFileMd5).equals(itemHash)) {
            if (itemModel.getDriveFile() != null) {
                DriveManager.getInstance().removeTask(((DriveItem) item.item).getDriveFile());
            }
            App.showShortToast(item.item.getTitle() + " " + App.getAppResources().getString(R.string.download_finish));

            File cacheDir = owner.outer.getCacheDirectory();

            // Without a cache directory the account status is reported and the media scan is
            // skipped.
            if (cacheDir == null) {
                owner.outer.reportAccountStatus();
                return;
            }
            // The file is expected under the cache directory with the item title as its name, so
            // the scanned path is that directory, a separator and the title.
            final String del_path = cacheDir.getAbsolutePath() + File.separator + item.item.getTitle();
            String[] paths = new String[]{del_path};

            MediaScannerConnection.scanFile(App.getAppContext(), paths, null, new MediaScanCallback(this, isRefreshAll));
        }
    }

    @Override
    public void onError(Exception ex, String itemHash) {
        // No tag check is made here, because DownloadErrorTask2 makes it on the main thread.
        App.runOnMainThread(new DownloadErrorTask2(this, itemHash, ex));
    }
}
