/*
 * Handles the scan of an output file that already existed: the panel action always runs, and the
 * video is shared only when the scanner returned a content URI.
 */
package app.produce;

import android.media.MediaScannerConnection;
import android.net.Uri;

import com.torletro.powerdirector.produce.ProduceActivity;

public class MediaScanFinishedListener implements MediaScannerConnection.OnScanCompletedListener {
    public final ExportStartRunnable owner;

    public MediaScanFinishedListener(ExportStartRunnable owner) {

        this.owner = owner;
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        owner.activity.runPanelAction(owner.format);
        if (uri != null) {
            owner.activity.shareVideo(uri, owner.format);
        }
    }
}
