/*
 * Carries out sign-out once the user confirms. It resets the drive manager's state, starts the
 * sign-in manager's sign-out, closes the dialog and leaves the screen through the activity's back
 * action.
 */
package app.drive.ui;

import android.view.View;

import app.cloud.drive.upload.DriveManager;
import app.cloud.drive.upload.SignInManager;
import app.ui.dialog.ConfirmDialog;

public class SignOutConfirmListener implements View.OnClickListener {

    public final ConfirmDialog dialog;

    public final SignOutClickListener parent;

    public SignOutConfirmListener(SignOutClickListener parent, ConfirmDialog dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        DriveManager.getInstance().resetState(true);
        SignInManager.getInstance().signOut(new SignOutCallback(this));
        this.dialog.dismissAllowingStateLoss();
        // Back navigation runs right after signOut is called, without waiting for SignOutCallback.
        this.parent.owner.activity.onBackPressed();
    }
}
