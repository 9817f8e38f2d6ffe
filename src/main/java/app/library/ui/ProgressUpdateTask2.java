/*
 * Main-thread task that logs the item title with the progress value, then sets that value on the
 * row's progress bar.
 */
package app.library.ui;

import android.util.Log;

public class ProgressUpdateTask2 implements Runnable
{
	public final DownloadListener owner;
	public final int progress;

	public ProgressUpdateTask2(DownloadListener context, final int progress) {
		this.owner = context;
		this.progress = progress;
	}

	@Override
	public void run()
	{
			Log.d(LibraryListAdapter.TAG, "caption:" + owner.itemModel.getTitle() +
					", progress:" + progress);
			owner.viewHolder.progressBar.setProgress(progress);
			// Requests a redraw of the bar after the value changes.
			owner.viewHolder.progressBar.postInvalidate();
	}
}
