/*
 * Cancel button in a project import's progress dialog. It asks the running ProjectImportTask to
 * cancel and then closes the dialog.
 */
package app.project.ui;

import android.view.View;

import app.cloud.drive.upload.ProjectImportTask;
import app.ui.dialog.AdProgressDialog;
import com.torletro.powerdirector.project.ProjectActivity;

public class CancelClickListener implements View.OnClickListener {

    public final ProjectActivity activity;
    public final ProjectImportTask task;
    public final AdProgressDialog dialog;

    public CancelClickListener(ProjectActivity activity,
                               ProjectImportTask task,
                               AdProgressDialog dialog) {
        this.activity = activity;
        this.task = task;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The task is cancelled before the dialog closes, so the import is told to stop even if
        // the dismissal fails.
        task.cancel(true);
        // The state-loss variant lets the dialog close after the activity has already saved its
        // state.
        dialog.dismissAllowingStateLoss();
    }
}
