/*
 * Dialog button handler that closes the confirm dialog, clears the activity's
 * storage-permission-requested flag and then opens the app settings screen through the activity.
 * The flag is cleared first, so it is already false when the settings step runs.
 */
package app.project.ui;

import android.view.View;

import com.torletro.powerdirector.project.ProjectActivity;

import app.ui.dialog.ConfirmDialog;

public class ProjectDiscardDismissListener implements View.OnClickListener
{
    public final ProjectActivity activity;
    public final ConfirmDialog dialog;

    public ProjectDiscardDismissListener(ProjectActivity activity, ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        this.dialog.dismiss();
        ProjectActivity.setStoragePermissionRequested(this.activity, false);
        ProjectActivity.runOpenAppSettings(this.activity);
    }
}
