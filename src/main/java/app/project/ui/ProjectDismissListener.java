/*
 * When a dialog on the project screen is dismissed, this asks the activity to run its
 * show-ad-on-resume step.
 */
package app.project.ui;

import android.content.DialogInterface;

import com.torletro.powerdirector.project.ProjectActivity;

public class ProjectDismissListener implements DialogInterface.OnDismissListener {
    public final ProjectActivity activity;

    public ProjectDismissListener(ProjectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        ProjectActivity.runShowAdOnResume(this.activity);
    }
}
