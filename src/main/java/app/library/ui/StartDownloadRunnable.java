/*
 * Runnable, run after the download warning, that starts the sticker download with the listener's
 * binder, item and holder.
 */
package app.library.ui;

public class StartDownloadRunnable implements Runnable {
    public final DownloadClickListener listener;

    public StartDownloadRunnable(DownloadClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.binder.bindDownloadButton(listener.item, listener.holder);
    }
}
