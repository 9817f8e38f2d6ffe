/*
 * Click listener built for a project delete handler; a tap dismisses the alert dialog it was
 * given.
 */
package app.project.ui;

import android.app.AlertDialog;
import android.view.View;

public class DialogDismissClickListener2 implements View.OnClickListener {
    public final ProjectDeleteHandler owner;
    public final AlertDialog dialog;

    public DialogDismissClickListener2(ProjectDeleteHandler projectDeleteHandler, AlertDialog alertDialog) {
        this.owner = projectDeleteHandler;
        this.dialog = alertDialog;
    }

    @Override
    public void onClick(View view) {
        this.dialog.dismiss();
    }
}
