package app.library.ui;

import android.view.View;

/**
 * Sets the finished-download look: bar hidden at 100, cancel hidden, add shown. Touches
 * views, so run it on the main thread.
 */
public class DownloadProgressRunnable implements Runnable {
    public final SoundClipDownloadCallback callback;

    public DownloadProgressRunnable(SoundClipDownloadCallback soundClipDownloadCallback) {
        this.callback = soundClipDownloadCallback;
    }

    @Override
    public void run() {
        SoundClipDownloadCallback soundClipDownloadCallback = this.callback;
        soundClipDownloadCallback.viewHolder.downloadProgress.setVisibility(View.INVISIBLE);
        soundClipDownloadCallback.viewHolder.downloadProgress.setProgress(100);
        soundClipDownloadCallback.viewHolder.cancelButton.setVisibility(View.INVISIBLE);
        soundClipDownloadCallback.viewHolder.addButton.setVisibility(View.VISIBLE);
    }
}
