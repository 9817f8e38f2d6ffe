/*
 * Confirm button on the selected-project screen. It deletes the chosen project's file through
 * ProjectManager, runs the follow-up action supplied by the caller, and then closes the dialog.
 */
package app.project.ui;

import android.view.View;

import app.ui.dialog.ConfirmDialog;
import com.torletro.powerdirector.project.SelectedProjectActivity;

public class ConfirmDownloadClickListener implements View.OnClickListener {

    public final SelectedProjectActivity activity;
    public final ClipInfo project;
    public final Runnable runnable;
    public final ConfirmDialog dialog;

    public ConfirmDownloadClickListener(SelectedProjectActivity activity,
                                        ClipInfo project,
                                        Runnable runnable,
                                        ConfirmDialog dialog) {
        this.activity = activity;
        this.project = project;
        this.runnable = runnable;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The file is deleted before the follow-up runs, so the follow-up already sees the project
        // without its file.
        ProjectManager.deleteProjectFile(project);
        runnable.run();
        // The dialog closes last, after both the deletion and the follow-up have returned.
        dialog.dismissAllowingStateLoss();
    }
}
