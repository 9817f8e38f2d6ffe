/*
 * Runnable that calls show() on the ProgressHud it wraps, so showing can be scheduled like any
 * task.
 */
package app.ui.dialog;

public class ShowDialogRunnable implements Runnable {

    private final ProgressHud dialog;

    public ShowDialogRunnable(ProgressHud dialog) {
        super();
        this.dialog = dialog;
    }

    @Override
    public void run() {
        dialog.show();
    }
}
