/*
 * Click handler that closes the given confirm dialog. It uses dismissAllowingStateLoss, so the
 * dismissal still goes through after the host has saved its state.
 */
package app.editor;

import android.view.View;

import app.ui.dialog.ConfirmDialog;

public class AdDialogDismissClickListener implements View.OnClickListener {
    public final BaseActivity adManager;
    public final ConfirmDialog dialog;

    public AdDialogDismissClickListener(BaseActivity adManager, ConfirmDialog dialog) {
        this.adManager = adManager;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        this.dialog.dismissAllowingStateLoss();
    }
}
