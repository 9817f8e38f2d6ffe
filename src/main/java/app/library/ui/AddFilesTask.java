/*
 * Runs on the main thread to append a batch of newly found Drive files to the folder list adapter.
 */
package app.library.ui;

import java.util.List;

public class AddFilesTask implements Runnable {
	public final FolderListCallback2 listener;
	public final List files;

	public AddFilesTask(final FolderListCallback2 folderListCallback2, final List list) {
		listener = folderListCallback2;
		files = list;
	}

	@Override public void run() {
		listener.adapter.addMediaUnits(files);
	}
}
