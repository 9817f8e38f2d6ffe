package app.library.ui;

/**
 * Posted after stale root folders are removed so the list redraws on the main thread.
 */
public class NotifyDataChangedRunnable implements Runnable {
    public final FolderListCallback callback;

    public NotifyDataChangedRunnable(FolderListCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.adapter.notifyDataSetChanged();
    }
}
