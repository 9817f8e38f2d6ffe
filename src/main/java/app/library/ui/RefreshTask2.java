/*
 * Posted by FxLibraryAdapter.postRefresh. It sets the pending-refresh flag, which turns on marquee
 * for holders created afterwards, then invalidates the data.
 */
package app.library.ui;

public class RefreshTask2 implements Runnable
{
	public final FxLibraryAdapter adapter;

	public RefreshTask2(FxLibraryAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void run()
	{
		FxLibraryAdapter.setPendingRefresh(adapter, true);
		adapter.notifyDataSetInvalidated();
	}
}
