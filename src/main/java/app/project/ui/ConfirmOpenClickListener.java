/*
 * Confirm button that asks ProjectManager to move the chosen project and hands the outcome to an
 * OpenProjectListener. That listener reads this object's runnable, dialog and project, so the
 * dialog stays open until the move reports success or failure.
 */
package app.project.ui;

import android.view.View;

import app.ui.dialog.ConfirmDialog;
import com.torletro.powerdirector.project.SelectedProjectActivity;

public class ConfirmOpenClickListener implements View.OnClickListener {

    public final SelectedProjectActivity activity;
    public final ClipInfo project;
    public final Runnable runnable;
    public final ConfirmDialog dialog;

    public ConfirmOpenClickListener(SelectedProjectActivity activity,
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
        // This object is passed into the listener so it can reach the follow-up action and the
        // dialog later.
        ProjectManager.moveProject(project, new OpenProjectListener(this));
    }
}
