/*
 * Runs when the confirm dialog is dismissed. It clears the activity's storage-permission-requested
 * flag and then finishes the project activity.
 */
package app.project.ui;

import com.torletro.powerdirector.project.ProjectActivity;

import app.ui.dialog.ConfirmDialog;

public class ProjectDismissFinishListener implements ConfirmDialog.DismissListener
{
    public final ProjectActivity activity;

    public ProjectDismissFinishListener(ProjectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
        ProjectActivity.setStoragePermissionRequested(this.activity, false);
        this.activity.finish();
    }
}
