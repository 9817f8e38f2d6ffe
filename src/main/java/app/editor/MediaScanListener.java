package app.editor;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

import com.torletro.powerdirector.EditorActivity;

/**
 * Media scanner client for EditorActivity; a completed scan disconnects the connection.
 */
public class MediaScanListener implements MediaScannerConnection.MediaScannerConnectionClient {
    public final EditorActivity activity;

    public MediaScanListener(EditorActivity arg)
    {
        activity = arg;
    }

    @Override
    public void onMediaScannerConnected()
    {
        Log.v("EditorActivity", "Connected to Media Scanner Service");
    }

    @Override
    public void onScanCompleted(String path, Uri uri)
    {
        if (EditorActivity.getMediaScanner(activity) != null){
            EditorActivity.getMediaScanner(activity).disconnect();
        }
    }
}
