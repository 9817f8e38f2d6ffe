/*
 * Main-thread task that tells the list adapter its data changed, posted after stale Drive files
 * are pruned.
 */
package app.library.ui;

public class NotifyAdapterTask implements Runnable {
	public final FolderListCallback2 listener;

	public NotifyAdapterTask(final FolderListCallback2 folderListCallback2) {
		listener = folderListCallback2;
	}

	@Override public void run() {
		listener.adapter.notifyDataSetChanged();
	}
}
