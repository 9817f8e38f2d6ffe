/*
 * Once the media scanner finishes a downloaded file, asks the owning host to reload the drive item
 * held by the download callback's holder.
 */
package app.library.ui;

import android.media.MediaScannerConnection;
import android.net.Uri;

import app.editor.items.DriveItem;

public class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener {
    public final DownloadCallback task;
    public MediaScanListener(DownloadCallback task) {
        this.task = task;
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        this.task.owner.host.reloadUnit((DriveItem) this.task.holder.item);
    }
}
