/*
 * A listener that dismisses the activity's error dialog when the ConfirmDialog it is registered on
 * reports a dismiss.
 */
package app.produce;

import app.ui.dialog.ConfirmDialog;

import com.torletro.powerdirector.produce.ProduceActivity;

public class ProduceDialogDismissListener implements ConfirmDialog.DismissListener {
    public final ProduceActivity activity;

    public ProduceDialogDismissListener(ProduceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
        activity.errorDialog.dismissAllowingStateLoss();
    }
}
