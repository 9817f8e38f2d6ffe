/*
 * Delayed runnable posted by DelayedRunnableTask; when it fires, it shows the adapter's waiting
 * cursor.
 */
package app.library.ui;

public class StartTimerTask implements Runnable {
	public final DelayedRunnableTask owner;

	public StartTimerTask(final DelayedRunnableTask delayedRunnableTask) {
		owner = delayedRunnableTask;
	}

	@Override public void run() {
		LibraryAdapter.showWaitingCursor(owner.owner);
	}
}
