/*
 * Dialog button handler that closes the confirm dialog, clears the storage-permission-requested
 * flag and then reruns the activity's permission state check. Because the flag is cleared first,
 * that check sees it as false.
 */
package app.project.ui;

import android.view.View;

import com.torletro.powerdirector.project.ProjectActivity;

import app.ui.dialog.ConfirmDialog;

public class ProjectSaveDismissListener implements View.OnClickListener
{

    public final ProjectActivity activity;
    public final ConfirmDialog dialog;

    public ProjectSaveDismissListener(ProjectActivity activity, ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        this.dialog.dismiss();
        ProjectActivity.setStoragePermissionRequested(this.activity, false);
        ProjectActivity.runCheckPermissionState(this.activity);
    }
}
