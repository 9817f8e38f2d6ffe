/*
 * Cancel action for the sign-out dialog: it closes the dialog and leaves the drive and sign-in
 * state untouched.
 */
package app.drive.ui;

import android.view.View;

import app.ui.dialog.ConfirmDialog;

public class DismissClickListener implements View.OnClickListener {

    public final ConfirmDialog dialog;

    public final SignOutClickListener parent;

    public DismissClickListener(SignOutClickListener signOutClickListener, ConfirmDialog dialog) {
        this.parent = signOutClickListener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The state-loss-tolerant dismiss still closes the dialog after the host has saved its
        // state.
        this.dialog.dismissAllowingStateLoss();
    }
}
