/*
 * Clears the project screen's progress dialog. It resets the progress to 0, dismisses the dialog
 * and nulls the activity's reference, so that ShowRebuildDialogTask will build a new dialog next
 * time.
 */
package app.project.ui;

import com.torletro.powerdirector.project.ProjectActivity;

public class ProjectDismissRunnable implements Runnable {

    public final ProjectActionCallback parent;

    public ProjectDismissRunnable(ProjectActionCallback callback) {
        this.parent = callback;
    }

    @Override
    public void run() {
        if (ProjectActivity.getProgressDialog(parent.activity) != null) {
            ProjectActivity.getProgressDialog(parent.activity).setProgress(0);
            ProjectActivity.getProgressDialog(parent.activity).dismiss();
            // If the reference were left set, ShowRebuildDialogTask would see a dialog and would
            // not show another one.
            ProjectActivity.setProgressDialog(parent.activity, null);
        }
    }
}
