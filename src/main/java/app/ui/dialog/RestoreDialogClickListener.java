/*
 * Restore button click handler for UpgradeDialog. It reports the click to the dialog's negative
 * listener, if one is set, passing R.id.btnRestore as the button id, then dismisses the dialog.
 */
package app.ui.dialog;

import android.view.View;

import com.torletro.powerdirector.DRA140414_02.R;

public class RestoreDialogClickListener implements View.OnClickListener {
    public final UpgradeDialog dialog;

    public RestoreDialogClickListener(UpgradeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        if (UpgradeDialog.getNegativeListener(this.dialog) != null) {
            UpgradeDialog.getNegativeListener(this.dialog).onClick(this.dialog.getDialog(), R.id.btnRestore);
        }
        // Dismisses even when no negative listener is set.
        this.dialog.getDialog().dismiss();
    }
}
