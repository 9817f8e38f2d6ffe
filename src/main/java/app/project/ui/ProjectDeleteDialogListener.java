/*
 * Dialog button handler for a named project. It records the name as the activity's pending
 * project, then requests storage permission, and the activity's permission callback receives the
 * result.
 */
package app.project.ui;

import android.content.DialogInterface;

import app.diagnostics.permission.AppPermission;
import app.diagnostics.permission.PermissionHelper;
import com.torletro.powerdirector.project.ProjectActivity;

public class ProjectDeleteDialogListener implements DialogInterface.OnClickListener {
    public final String name;
    public final ProjectActivity activity;

    public ProjectDeleteDialogListener(ProjectActivity activity, String name) {
        this.activity = activity;
        this.name = name;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The name is stored first so that it is already set when the permission callback runs.
        this.activity.setPendingProjectName(this.name);
        ProjectActivity projectActivity = this.activity;
        PermissionHelper.requestPermission(projectActivity, ProjectActivity.getPermissionCallback(projectActivity), AppPermission.STORAGE);
    }
}
