/*
 * Click handler that closes the confirm dialog and sets the activity's storage-requested flag to
 * false. It then asks for the storage permission through PermissionHelper.
 */
package app.project.ui;

import android.view.View;

import app.diagnostics.permission.AppPermission;
import app.diagnostics.permission.PermissionHelper;
import app.ui.dialog.ConfirmDialog;
import com.torletro.powerdirector.project.ProjectActivity;

/** The storage permission dialog's button: closes the dialog and asks the system for storage. */
public class StoragePermissionRequestListener implements View.OnClickListener {
    public final ProjectActivity activity;
    public final ConfirmDialog dialog;

    public StoragePermissionRequestListener(ProjectActivity activity, ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        this.dialog.dismiss();
        // The flag is reset before the request is made.
        ProjectActivity.setStoragePermissionRequested(this.activity, false);
        // The result goes to the callback the activity holds, not to this listener, so the outcome
        // is handled by the activity.
        PermissionHelper.requestPermission(this.activity, ProjectActivity.getPermissionCallback(this.activity), AppPermission.STORAGE);
    }
}
