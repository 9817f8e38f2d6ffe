/*
 * Opens a confirmation dialog when the sign-out control is clicked. The first button signs out
 * through SignOutConfirmListener, and the second closes the dialog through DismissClickListener.
 * Both listeners receive this object and the dialog.
 */
package app.drive.ui;

import android.view.View;

import app.ui.dialog.ConfirmDialog;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;

public class SignOutClickListener implements View.OnClickListener {

    public final LibraryPanel owner;

    public SignOutClickListener(LibraryPanel owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        ConfirmDialog dlg = new ConfirmDialog();
        dlg.setTitle(App.getStringRes(R.string.btn_sign_out));
        dlg.setContent(App.getStringRes(R.string.google_drive_log_out));
        dlg.setButtons(new SignOutConfirmListener(this, dlg), new DismissClickListener(this, dlg), null, null);
        // The tag names this dialog within the activity's fragment manager.
        dlg.show(this.owner.activity.getFragmentManager(), "SIGN OUT GOOGLE DRIVE");
    }
}
