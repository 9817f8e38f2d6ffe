/*
 * Last step after a successful activation: the runnable shows a confirmation dialog with one OK
 * button. ShowActivationRunnable posts it, and it only acts while the activation dialog is still
 * on screen.
 */
package app.ui.dialog;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;

public class ActivationOkRunnable implements Runnable {

    public final ShowActivationRunnable owner;

    public ActivationOkRunnable(ShowActivationRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // owner.owner.owner goes through ShowActivationRunnable and ActivationStatusUpdater to
        // reach the ActivationDialog. If that dialog is no longer visible, nothing is shown, so no
        // confirmation appears once it has gone.
        if (!owner.owner.owner.isVisible()) {
            return;
        }

        final ConfirmDialog confirmDialog = new ConfirmDialog();
        confirmDialog.setTitle("PowerDirector");
        confirmDialog.setContent(App.getStringRes(R.string.Activation_msg_activate_Ok));
        // Only the first button gets text. The three null slots leave the other buttons without
        // labels or listeners.
        confirmDialog.setButtonTextRes(R.string.btn_ok, null, null, null);
        confirmDialog.setButtons(new ConfirmClickListener4(this, confirmDialog), null, null, null);
        // Not cancelable, so the only way out is the OK button handled by
        // ConfirmClickListener4.
        confirmDialog.setCancelable(false);
        confirmDialog.show(owner.owner.owner.getFragmentManager(), null);
    }
}
