package app.project.ui;

import android.app.AlertDialog;
import android.view.View;

/** Cancel in the Drive project delete confirmation: closes it and deletes nothing. */
public class CancelDeleteClickListener implements View.OnClickListener {
    public final ProjectDeleteHandler handler;
    public final AlertDialog dialog;

    public CancelDeleteClickListener(ProjectDeleteHandler handler, AlertDialog dialog) {
        this.handler = handler;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        this.dialog.dismiss();
    }
}
