/*
 * Main-thread refresh for PhotoLibraryLoader. Unless release has already cleared its item adapter,
 * it turns on caption marquee and invalidates the data set so visible cells rebind.
 */
package app.library.ui;

class RefreshAdapterRunnable implements Runnable
{
    private final PhotoLibraryLoader adapter;

    RefreshAdapterRunnable(PhotoLibraryLoader adapter)
    {
        this.adapter = adapter;
    }

    @Override public void run()
    {
        if (PhotoLibraryLoader.getAdapter(adapter) == null)
            return;

        PhotoLibraryLoader.getAdapter(adapter).setMarqueeEnabled(true);
        adapter.notifyDataSetInvalidated();
    }
}
