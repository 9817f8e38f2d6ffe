/*
 * Bridges a media-scanner completion to the produce callback, handing the scanned path and the
 * content URI, which may be null, to its onFileReady.
 */
package app.produce;

import android.media.MediaScannerConnection;
import android.net.Uri;

import com.torletro.powerdirector.produce.ProduceActivity;

public class ExportScanListener implements MediaScannerConnection.OnScanCompletedListener {
    public final ProduceActivity.ProduceCallback owner;

    public ExportScanListener(ProduceActivity.ProduceCallback owner) {

        this.owner = owner;
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        owner.onFileReady(path, uri);
    }
}
