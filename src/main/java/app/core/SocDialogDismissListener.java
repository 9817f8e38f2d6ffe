/*
 * OK-button listener for the dialog built in ChipsetCheckClickListener. It closes that dialog with
 * dismissAllowingStateLoss, which does not throw if the activity has already saved its state.
 */
package app.core;

import android.view.View;

import app.ui.dialog.ConfirmDialog;

public class SocDialogDismissListener implements View.OnClickListener {
    public final ChipsetCheckClickListener owner;
    public final ConfirmDialog dialog;

    public SocDialogDismissListener(ChipsetCheckClickListener chipsetCheckClickListener, ConfirmDialog confirmDialog) {
        this.owner = chipsetCheckClickListener;
        this.dialog = confirmDialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismissAllowingStateLoss();
    }
}
