/*
 * Button listener that closes a confirm dialog shown from the editor activity. It uses
 * dismissAllowingStateLoss, so a click after the state is saved does not throw.
 */
package app.editor;

import android.view.View;

import app.ui.dialog.ConfirmDialog;

import com.torletro.powerdirector.EditorActivity;

public class EditorDialogDismissListener implements View.OnClickListener {
    public final EditorActivity activity;
    public final ConfirmDialog dialog;

    public EditorDialogDismissListener(EditorActivity activity, ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismissAllowingStateLoss();
    }
}
