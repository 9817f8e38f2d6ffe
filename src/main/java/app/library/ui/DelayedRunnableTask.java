/*
 * Arms the library adapter's waiting cursor. It first cancels any pending delayed runnable on the
 * adapter's handler, creating a handler if none exists. It then either posts a StartTimerTask
 * after the delay or, for a delay of zero or less, shows the cursor at once.
 */
package app.library.ui;

import android.os.Handler;

public class DelayedRunnableTask implements Runnable {
	public final long delayMillis;
	public final LibraryAdapter owner;

	public DelayedRunnableTask(final LibraryAdapter libraryAdapter, final long delayMillis) {
		owner = libraryAdapter;
		this.delayMillis = delayMillis;
	}

	@Override public void run() {
		if (LibraryAdapter.getHandler(owner) != null)
			LibraryAdapter.getHandler(owner).
					removeCallbacks(LibraryAdapter.getDelayedRunnable(owner));
		else
			LibraryAdapter.setHandler(owner, new Handler());
		if (delayMillis > 0L) {
			LibraryAdapter.setDelayedRunnable(owner, new StartTimerTask(this));
			LibraryAdapter.getHandler(owner).postDelayed(LibraryAdapter.getDelayedRunnable(owner), delayMillis);
		} else
			LibraryAdapter.showWaitingCursor(owner);
	}
}
