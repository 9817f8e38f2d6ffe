/*
 * After the library's items change, finds the item named downloadName and shows it through the
 * owner's presenter.
 */
package app.library.ui;

public class DownloadPathCallback implements MediaLibraryAdapter.ItemListener
	{
		public final LibraryTabs owner;
		public final String downloadName;

		public DownloadPathCallback(LibraryTabs owner, String downloadName)
		{
			this.owner = owner;
			this.downloadName = downloadName;
		}

		@Override
		public void onItemsChanged(LibraryAdapter<?> library)
		{
			int newPosition = library.findPositionOf(0, downloadName);
			// A position of -1 means the item was not found; then, or when there is no presenter,
			// nothing is shown.
			if (LibraryTabs.getPresenter(owner) != null && newPosition != -1)
				LibraryTabs.getPresenter(owner).showItem(library, newPosition);
		}
	}
