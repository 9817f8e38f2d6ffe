/*
 * Shows one of two dialogs on the project activity held by the permission callback: the
 * go-to-app-info dialog when the flag is set, otherwise the storage permission dialog.
 */
package app.project.ui;

import com.torletro.powerdirector.project.ProjectActivity;

public class ProjectVisibilityRunnable implements Runnable {
    public final boolean goToAppInfo;
    public final StoragePermissionCallback postRunnable;

    public ProjectVisibilityRunnable(StoragePermissionCallback postRunnable, boolean goToAppInfo) {
        this.postRunnable = postRunnable;
        this.goToAppInfo = goToAppInfo;
    }

    @Override
    public void run() {
        if (this.goToAppInfo) {
            ProjectActivity.runShowGoToAppInfoDialog(this.postRunnable.activity);
        } else {
            ProjectActivity.runShowStoragePermissionDialog(this.postRunnable.activity);
        }
    }
}
