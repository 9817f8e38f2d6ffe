/*
 * Main-thread task that, while the owner still has a loader, enables the loader's marquee and
 * invalidates the owner's data set.
 */
package app.library.ui;

/**
 * Refreshes data
 */
public class NotifyRunnable implements Runnable {
    public final LibraryAdapter3 owner;

    public NotifyRunnable(LibraryAdapter3 owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.getLoader() != null) {
            owner.getLoader().setMarqueeEnabled(true);
            owner.notifyDataSetInvalidated();
        }
    }
}
