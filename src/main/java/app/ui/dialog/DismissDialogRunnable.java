/*
 * Dismisses the preview dialog's progress HUD if there is one, then clears the reference, so
 * running it again does nothing.
 */
package app.ui.dialog;

public class DismissDialogRunnable implements Runnable {
    public final PreviewDialog owner;

    public DismissDialogRunnable(PreviewDialog owner) {
        this.owner = owner;
    }

    @Override public void run() {
        if (PreviewDialog.getContentPack(owner) != null) {
            PreviewDialog.getContentPack(owner).dismiss();
			PreviewDialog.setContentPackOf(owner, (ProgressHud)null);
        }
    }
}
