package app.library.ui;

/**
 * Redraws the rows on the main thread, first marking changed categories as new when the cached
 * list turned out older than the server's.
 */
public class RefreshRunnable3 implements Runnable {
    public final SoundClipLibraryFragment owner;

    public RefreshRunnable3(SoundClipLibraryFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (SoundClipLibraryFragment.accessCacheStale(owner)) {
            SoundClipLibraryFragment.accessUpdateDownloadedMarks(owner);
        }
        owner.notifyDataSetChanged();
    }
}
