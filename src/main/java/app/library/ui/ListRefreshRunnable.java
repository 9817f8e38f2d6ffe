package app.library.ui;

/**
 * Redraws the sticker list once new items are in, with the caption marquee on.
 */
public class ListRefreshRunnable implements Runnable {
    public final LibraryAdapter4 owner;

    public ListRefreshRunnable(LibraryAdapter4 owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.binder != null) {
            owner.binder.setMarqueeEnabled(true);
            owner.notifyDataSetInvalidated();
        }
    }
}
