package app.library.ui;

/**
 * Sets the finished-download look: bar hidden at 100, percent hidden, done icon shown. Touches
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
        soundClipDownloadCallback.viewHolder.progressBar.setVisibility(4);
        soundClipDownloadCallback.viewHolder.progressBar.setProgress(100);
        soundClipDownloadCallback.viewHolder.percentText.setVisibility(4);
        soundClipDownloadCallback.viewHolder.doneIcon.setVisibility(0);
    }
}
