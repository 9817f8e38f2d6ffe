package app.project.ui;

import app.diagnostics.permission.PermissionCallback;
import com.torletro.powerdirector.project.ProjectActivity;

/**
 * The home screen's answer to the storage permission request: granted closes the reminder that
 * asked for it and, once per screen, offers activation on bundle builds; denied asks again, or
 * points to the app settings once the system will not ask.
 */
public class StoragePermissionCallback extends PermissionCallback {
    public final ProjectActivity activity;

    public StoragePermissionCallback(ProjectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGranted() {
        ProjectActivity.dismissPendingDialog(this.activity);
        if (!this.activity.hasShownActivationDialog) {
            this.activity.hasShownActivationDialog = true;
            this.activity.showActivationIfBundle(new PermissionResultCallback(this));
        }
    }

    @Override
    public void onDenied(boolean neverAskAgain) {
        ProjectActivity.dismissPendingDialog(this.activity);
        this.activity.getMainHandler().post(new ProjectVisibilityRunnable(this, neverAskAgain));
    }
}
