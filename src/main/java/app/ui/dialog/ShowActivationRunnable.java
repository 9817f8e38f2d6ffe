/*
 * Runs one second after activation succeeds. If the activation dialog is still visible, it posts
 * ActivationOkRunnable to the dialog's root view, which shows the OK confirmation on the UI
 * thread.
 */
package app.ui.dialog;

public class ShowActivationRunnable implements Runnable {

    public final ActivationStatusUpdater owner;

    public ShowActivationRunnable(ActivationStatusUpdater owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (!owner.owner.isVisible()) {
            return;
        }

        ActivationDialog.getRootView(owner.owner).post(new ActivationOkRunnable(this));
    }
}
