/*
 * Main-thread check that refreshes the owning library adapter when its selection state no longer
 * matches the data carried by an event.
 */
package app.library.ui;

public class CheckResultTask implements Runnable {
	public final ResultCallback2 callback;
	public final Object data;

	public CheckResultTask(final ResultCallback2 callback, final Object data) {
		this.callback = callback;
		this.data = data;
	}

	@Override public void run() {
		if (!LibraryAdapter.getSelectionState(callback.owner).matchesData(data))
			callback.owner.refresh();
	}
}
