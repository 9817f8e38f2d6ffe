/*
 * Click handler that only dismisses the confirm dialog it was built with, leaving the edit
 * activity's own state untouched.
 */
package app.feedback.post;

import android.view.View;

import app.ui.dialog.ConfirmDialog;

import com.torletro.powerdirector.feedback.EditFeedbackActivity;

public class DismissDialogClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }

    public DismissDialogClickListener(EditFeedbackActivity activity, ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    public final EditFeedbackActivity activity;
    public final ConfirmDialog dialog;
}
