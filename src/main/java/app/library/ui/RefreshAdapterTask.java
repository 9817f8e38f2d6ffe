package app.library.ui;

public class RefreshAdapterTask implements Runnable {
	public final LibraryListAdapter adapter;

	public RefreshAdapterTask(final LibraryListAdapter libraryListAdapter) {
		adapter = libraryListAdapter;
	}

	@Override public void run() {
		// Music uses the music adapter and any other type falls back to the photo adapter. With
		// neither present, nothing is invalidated.
		if (LibraryListAdapter.getMusicAdapter(adapter) != null
				&& LibraryListAdapter.getMediaType(adapter) == LibraryListAdapter.MediaType.MUSIC) {
			LibraryListAdapter.getMusicAdapter(adapter).setRefreshing(true);
			adapter.notifyDataSetInvalidated();
		} else if (LibraryListAdapter.getPhotoAdapter(adapter) != null) {
			LibraryListAdapter.getPhotoAdapter(adapter).setRefreshing(true);
			adapter.notifyDataSetInvalidated();
		}
	}
}
