/*
 * Shows a sound clip row in its downloading state, with the cancel button and progress bar visible
 * and the bar at the given percentage. The download callback posts it only when that percentage
 * changes.
 */
package app.library.ui;

import android.view.View;

public class ProgressUpdateTask4 implements Runnable {
	public final SoundClipDownloadCallback download;
	public final int progress;

	public ProgressUpdateTask4(final SoundClipDownloadCallback callback, final int progress) {
		download = callback;
		this.progress = progress;
	}

	@Override public void run() {
		download.viewHolder.downloadButton.setVisibility(View.INVISIBLE);
		download.viewHolder.cancelButton.setVisibility(View.VISIBLE);
		download.viewHolder.playButton.setVisibility(View.INVISIBLE);
		download.viewHolder.downloadProgress.setVisibility(View.VISIBLE);
		download.viewHolder.downloadProgress.setProgress(progress);
	}
}
