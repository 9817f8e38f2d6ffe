/*
 * Resets the progress dialog's progress to zero when the dialog is dismissed. Nothing happens if
 * the activity has no progress dialog.
 */
package app.produce;

import app.ui.dialog.AdProgressDialog;

import com.torletro.powerdirector.produce.ProduceActivity;

public class ProduceDismissListener implements AdProgressDialog.DismissListener {
    public final ProduceActivity activity;

    public ProduceDismissListener(ProduceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
        if (activity.progressDialog != null) {
            activity.progressDialog.setProgress(0);
        }
    }
}
