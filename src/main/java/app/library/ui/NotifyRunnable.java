package app.library.ui;

/**
 * Refreshes data
 */
public class NotifyRunnable implements Runnable {
    public final ColorPresetLibraryAdapter owner;

    public NotifyRunnable(ColorPresetLibraryAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Does nothing when the owner has no loader, so it is harmless once the owner is torn
        // down.
        if (owner.getLoader() != null) {
            owner.getLoader().setMarqueeEnabled(true);
            owner.notifyDataSetInvalidated();
        }
    }
}
