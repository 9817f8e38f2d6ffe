/*
 * Sets the adapter's isPlaying flag, then invalidates its data set; FolderListCallback posts it
 * after every query result.
 */
package app.library.ui;

public class DataSetInvalidateRunnable implements Runnable {
    public final FolderListCallback callback;

    public DataSetInvalidateRunnable(FolderListCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.adapter.isPlaying = true;
        callback.adapter.notifyDataSetInvalidated();
    }
}
