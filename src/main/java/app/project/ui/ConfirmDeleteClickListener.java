package app.project.ui;

import android.app.AlertDialog;
import android.view.View;

/** OK in the Drive project delete confirmation: starts the delete, then closes the dialog. */
public class ConfirmDeleteClickListener implements View.OnClickListener {
    public final ProjectDeleteHandler handler;
    public final AlertDialog dialog;

    public ConfirmDeleteClickListener(ProjectDeleteHandler handler, AlertDialog dialog) {
        this.handler = handler;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        ProjectDeleteHandler.startTaskFor(this.handler);
        this.dialog.dismiss();
    }
}
