package app.editor;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

import com.torletro.powerdirector.EditorActivity;

/**
 * Media scanner client for EditorActivity; the connection itself is only logged.
 */
public class MediaScanListener implements MediaScannerConnection.MediaScannerConnectionClient {
    public final EditorActivity activity;

    public MediaScanListener(EditorActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onMediaScannerConnected()
    {
        Log.v("EditorActivity", "Connected to Media Scanner Service");
    }

    @Override
    public void onScanCompleted(String path, Uri uri)
    {
        // The scanner calls back on its own thread: the library is refreshed on the main thread.
        activity.runOnUiThread(new EditorRefreshTask2(activity));
    }
}
