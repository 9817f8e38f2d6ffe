/*
 * Dialog button listener that starts the host delete handler's task and then dismisses the dialog.
 */
package app.project.ui;

import android.app.AlertDialog;
import android.view.View;

public class DialogDismissListener2 implements View.OnClickListener
{
    public final ProjectDeleteHandler host;
    public final AlertDialog dialog;

    public DialogDismissListener2(ProjectDeleteHandler host, AlertDialog dialog)
    {
        this.host = host;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v)
    {
        // The task starts before dismiss is called, so it begins while the dialog is still
        // showing.
        ProjectDeleteHandler.startTaskFor(host);
        this.dialog.dismiss();
    }
}
