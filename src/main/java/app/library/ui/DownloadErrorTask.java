/*
 * Main-thread reaction to a failed cloud download. If the view still carries this download's md5,
 * it clears that tag and drops any queued thumbnail task for the drive file. It then hides the
 * progress bar and cancel button and shows a toast chosen from the error.
 */
package app.library.ui;

import android.util.Log;
import android.view.View;

import app.cloud.drive.upload.DriveManager;
import app.editor.items.DriveItem;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;

import java.io.IOException;

public class DownloadErrorTask implements Runnable {
    public final DownloadCallback holder;
    public final String md5;
    public final Exception error;

    public DownloadErrorTask(DownloadCallback holder, String md5, Exception error) {
        this.holder = holder;
        this.md5 = md5;
        this.error = error;
    }

    @Override
    public void run() {
        // The md5 tag ties the view to one download. A view now showing another file has a
        // different tag or none, so the error is ignored for it.
        if (this.holder.holder.view.getTag(R.id.library_unit_cloudFileMd5) instanceof String
            && this.holder.holder.view.getTag(R.id.library_unit_cloudFileMd5).equals(md5)) {
            holder.holder.view.setTag(R.id.library_unit_cloudFileMd5, null);
            if (DriveManager.getInstance().findThumbnailTask(((DriveItem) holder.holder.item).getDriveFile()) != null) {
                DriveManager.getInstance().removeTask(((DriveItem) holder.holder.item).getDriveFile());
            }
            ((LibraryListAdapter.PhotoViewHolder) holder.holder.tag).progressBar.setVisibility(View.INVISIBLE);
            ((LibraryListAdapter.PhotoViewHolder) holder.holder.tag).cancelButton.setVisibility(View.INVISIBLE);
            if (App.isNetworkAvailable()) {
                // The two IOException messages are matched exactly. Any other error, or those
                // messages on a different exception type, gets the item title plus the
                // download_fail text.
                if (error instanceof IOException && "totalBytes > freeSize".equals(error.getMessage())) {
                    App.showShortToast(App.getAppResources().getString(R.string.cannot_produce_movie_not_enough_space));
                } else if ((error instanceof IOException) && "No download url".equals(error.getMessage())) {
                    App.showShortToast(App.getAppResources().getString(R.string.google_drive_file_cannot_get_download_url));
                } else {
                    App.showShortToast(holder.holder.item.getTitle() + " " + App.getAppResources().getString(R.string.download_fail));
                }
                Log.e(LibraryListAdapter.TAG, "Error = " + error);
            } else {
                // Without a network only this toast is shown, and the error is not logged.
                App.showShortToast(R.string.network_not_available);
            }
        }
    }
}
