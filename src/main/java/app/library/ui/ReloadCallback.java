package app.library.ui;

/**
 * Flushes pending items and schedules a refresh once loading completes
 */
public class ReloadCallback implements LoadCallback {
    public final LibraryAdapter3 owner;

    public ReloadCallback(LibraryAdapter3 owner) {
        this.owner = owner;
    }

    @Override
    public void onComplete() {
        // Pending items are flushed before the refresh is scheduled, so the refresh shows them.
        owner.flushPending();
        owner.postRefreshDelayed();
    }

    @Override
    public void onError(Exception ex) {
    }
}
