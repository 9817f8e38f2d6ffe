/*
 * Shows a progress dialog titled for project restoration on the project screen, but only when the
 * activity holds no progress dialog. Repeated restore events therefore share one dialog until
 * ProjectDismissRunnable clears the reference.
 */
package app.project.ui;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.project.ProjectActivity;
import app.ui.dialog.AdProgressDialog;

public class ShowRebuildDialogTask implements Runnable {

    public final ProjectRestoreCallback parent;

    public ShowRebuildDialogTask(ProjectRestoreCallback parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        if (ProjectActivity.getProgressDialog(parent.activity) == null) {
            // The new dialog is stored before it is configured, so progress events handled by
            // ProjectProgressRunnable can find it.
            ProjectActivity.setProgressDialog(parent.activity, new AdProgressDialog());

            ProjectActivity.getProgressDialog(parent.activity).setMessage(
                    App.getStringRes(R.string.project_restoration_title));
            // Hiding OK, disabling cancel and making it non-cancelable means the dialog is closed
            // by code such as ProjectDismissRunnable, not by the user.
            ProjectActivity.getProgressDialog(parent.activity).setOkVisible(false);
            ProjectActivity.getProgressDialog(parent.activity).setCancelEnabled(false);
            ProjectActivity.getProgressDialog(parent.activity).setCancelable(false);
            // The fragment tag names this dialog in the fragment manager.
            ProjectActivity.getProgressDialog(parent.activity).show(
                    parent.activity.getFragmentManager(),
                    "FragmentTagRebuildProjectList");
        }
    }
}
