/*
 * Runs on the main thread after DownloadListener.onError to reset a music row after a failed
 * download. It acts only while the row's view still carries the failed item's md5 tag. It then
 * removes the drive task, hides the progress bar and cancel button, shows the download button, and
 * shows a toast based on the error.
 */
package app.library.ui;

import android.util.Log;
import android.view.View;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;

import app.cloud.drive.upload.DriveManager;
import app.editor.items.DriveItem;

import java.io.IOException;

/**
 * Handle item download failed process
 */
public class DownloadErrorTask2 implements Runnable {
    public final DownloadListener parent;
    public final String md5;
    public final Exception error;

    public DownloadErrorTask2(final DownloadListener parent, final String itemHash,
                              final Exception e) {
        this.parent = parent;
        md5 = itemHash;
        error = e;
    }

    @Override
    public void run() {
        Object object = parent.item.view.getTag(R.id.library_unit_cloudFileMd5);
        // A recycled row that now shows another item has a different tag and is left alone.
        if (object instanceof String && parent.item.view.getTag(R.id.library_unit_cloudFileMd5).equals(md5)) {
            if (parent.itemModel.getDriveFile() != null) {
                DriveManager.getInstance().removeTask(((DriveItem) parent.item.item).getDriveFile());
            }

            parent.viewHolder.progressBar.setVisibility(View.INVISIBLE);
            parent.viewHolder.cancelButton.setVisibility(View.INVISIBLE);
            parent.viewHolder.downloadButton.setVisibility(View.VISIBLE);
            // The download button is enabled again only when the row is selected.
            parent.viewHolder.downloadButton.setEnabled(parent.item.selected);

            // Offline, only the network toast appears and nothing is logged. Online, the two exact
            // IOException messages get specific toasts, and any other error gets the item title
            // followed by the download-failed text.
            if (App.isNetworkAvailable()) {
                if (error instanceof IOException && "totalBytes > freeSize".equals(error.getMessage())) {
                    App.showShortToast(App.getAppResources().getString(R.string.cannot_produce_movie_not_enough_space));
                } else if (error instanceof IOException && "No download url".equals(error.getMessage())) {
                    App.showShortToast(App.getAppResources().getString(R.string.google_drive_file_cannot_get_download_url));
                } else {
                    App.showShortToast(parent.item.item.getTitle() + " " + App.getAppResources().getString(R.string.download_fail));
                }
                Log.e(LibraryListAdapter.TAG, "Error = " + error);
            } else {
                App.showShortToast(R.string.network_not_available);
            }
        }
    }
}
