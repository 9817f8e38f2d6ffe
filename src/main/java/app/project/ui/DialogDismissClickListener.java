/*
 * Closes the given confirmation dialog when tapped and does nothing else; the stored activity is
 * not used.
 */
package app.project.ui;

import android.view.View;

import app.ui.dialog.ConfirmDialog;
import com.torletro.powerdirector.project.SelectedProjectActivity;

public class DialogDismissClickListener implements View.OnClickListener {

    public final SelectedProjectActivity activity;
    public final ConfirmDialog dialog;

    public DialogDismissClickListener(SelectedProjectActivity activity, ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Uses plain dismiss, not the state-loss variant that sibling listeners use.
        dialog.dismiss();
    }
}
