package app.library.ui;

/**
 * Enables the adapter's marquee and invalidates the music list
 */
public class MusicInvalidateRunnable implements Runnable {
    public final MusicLibrary owner;

    public MusicInvalidateRunnable(MusicLibrary owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // release() nulls the adapter, so a refresh posted earlier does nothing afterwards.
        if (owner.adapter != null) {
            owner.adapter.setMarqueeEnabled(true);
            owner.notifyDataSetInvalidated();
        }
    }
}
