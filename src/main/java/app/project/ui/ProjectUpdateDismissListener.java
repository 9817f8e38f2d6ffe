/*
 * Button handler for the app update dialog. It dismisses the activity's active dialog, looked up
 * at click time, rather than holding a dialog reference of its own.
 */
package app.project.ui;

import android.view.View;

import com.torletro.powerdirector.project.ProjectActivity;

public class ProjectUpdateDismissListener implements View.OnClickListener
{
    public final ProjectUpdateSuccessListener projectHolder;

    public ProjectUpdateDismissListener(ProjectUpdateSuccessListener listener) {
        this.projectHolder = listener;
    }

    @Override
    public void onClick(View v) {
        ProjectActivity.getActiveDialog(projectHolder.activity).dismiss();
    }
}
