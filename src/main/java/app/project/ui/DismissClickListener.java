/*
 * Closes the project screen's progress dialog when its button is tapped. The state-loss variant
 * lets this work even after the activity has saved its state.
 */
package app.project.ui;

import android.view.View;

import app.ui.dialog.AdProgressDialog;
import com.torletro.powerdirector.project.ProjectActivity;

public class DismissClickListener implements View.OnClickListener {

    public final ProjectActivity activity;
    public final AdProgressDialog dialog;

    public DismissClickListener(ProjectActivity activity, AdProgressDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismissAllowingStateLoss();
    }
}
