/*
 * Main-thread step that does nothing unless the owning activity is active; it then tries to apply
 * text and resets the controls when no update was made.
 */
package app.editor;

public class ConditionalShowRunnable implements Runnable {
    public final PreviewTextUpdater owner;

    public ConditionalShowRunnable(PreviewTextUpdater owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (!owner.state.owner.isActiveForAds()) {
            return;
        }
        boolean updated = PreviewTextUpdater.applyTextFor(owner, false);
        if (!updated) {
            PreviewTextUpdater.resetControlsFor(owner);
        }
    }
}
