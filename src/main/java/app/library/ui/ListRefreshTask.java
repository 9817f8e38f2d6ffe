/*
 * Marks the tabs as pending refresh, then invalidates their data set so the rows are rebuilt.
 */
package app.library.ui;

public class ListRefreshTask implements Runnable
{
	public final LibraryTabs library;

	public ListRefreshTask(LibraryTabs library) {
		this.library = library;
	}

	@Override
	public void run()
	{
		LibraryTabs.setPendingRefresh(library, true);
		library.notifyDataSetInvalidated();
	}
}
