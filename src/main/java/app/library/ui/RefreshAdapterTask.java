/*
 * Re-enables marquee text and invalidates the list so rows redraw. The music adapter is used only
 * for the MUSIC type; otherwise the photo adapter is used if it exists.
 */
package app.library.ui;

public class RefreshAdapterTask implements Runnable {
	public final LibraryListAdapter adapter;

	public RefreshAdapterTask(final LibraryListAdapter libraryListAdapter) {
		adapter = libraryListAdapter;
	}

	@Override public void run() {
		if (adapter.musicAdapter != null
				&& adapter.mediaType == LibraryListAdapter.MediaType.MUSIC) {
			adapter.musicAdapter.setMarqueeEnabled(true);
			adapter.notifyDataSetInvalidated();
		} else if (adapter.photoAdapter != null) {
			adapter.photoAdapter.setMarqueeEnabled(true);
			adapter.notifyDataSetInvalidated();
		}
	}
}
