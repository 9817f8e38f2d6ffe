/*
 * Button listener that closes the confirm dialog it was built with, for the dialog raised by
 * ShowNoCameraDialogTask. It uses a plain dismiss.
 */
package app.editor;

import android.view.View;

import app.ui.dialog.ConfirmDialog;

public class DialogCloseListener implements View.OnClickListener {
    public final ShowNoCameraDialogTask owner;
    public final ConfirmDialog dialog;

    public DialogCloseListener(ShowNoCameraDialogTask showNoCameraDialogTask, ConfirmDialog confirmDialog) {
        this.owner = showNoCameraDialogTask;
        this.dialog = confirmDialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
