/*
 * Returns a sound clip row to idle after a cancelled download: only the download button shows, and
 * the progress bar is hidden and reset to zero.
 */
package app.library.ui;

import android.view.View;

public class ProgressResetTask implements Runnable {
	public final SoundClipDownloadCallback download;

	public ProgressResetTask(final SoundClipDownloadCallback callback) {
		download = callback;
	}

	@Override public void run() {
		download.viewHolder.downloadButton.setVisibility(View.VISIBLE);
		download.viewHolder.cancelButton.setVisibility(View.INVISIBLE);
		download.viewHolder.playButton.setVisibility(View.INVISIBLE);
		download.viewHolder.downloadProgress.setVisibility(View.INVISIBLE);
		download.viewHolder.downloadProgress.setProgress(0);
	}
}
