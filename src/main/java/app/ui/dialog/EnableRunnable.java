/*
 * Re-enables the positive and negative buttons of the ActivationDialog reached through its owner
 * chain. As view work, it must run on the UI thread.
 */
package app.ui.dialog;

public class EnableRunnable implements Runnable {
    public final ActivationCallback owner;

    public EnableRunnable(ActivationCallback owner) {
        this.owner = owner;
    }

    @Override // java.lang.Runnable
    public void run() {
        ActivationDialog.getPositiveButton(this.owner.owner.dialog).setEnabled(true);
        ActivationDialog.getNegativeButton(this.owner.owner.dialog).setEnabled(true);
    }
}
