/*
 * Refreshes the current library page when the media scanner finishes a file, so newly scanned
 * media can appear.
 */
package app.editor;

import android.media.MediaScannerConnection;
import android.net.Uri;

import com.torletro.powerdirector.EditorActivity;

public class MediaScanListener2 implements MediaScannerConnection.OnScanCompletedListener {
    public final EditorActivity activity;

    public MediaScanListener2(EditorActivity editorActivity) {
        this.activity = editorActivity;
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        // The path and URI are not used, and the refresh is skipped while there is no library.
        if (EditorActivity.getLibrary(this.activity) != null) {
            EditorActivity.getLibrary(this.activity).refreshCurrent();
        }
    }
}
