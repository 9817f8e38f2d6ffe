/*
 * When the project screen's progress dialog is dismissed, clears the keep-screen-on window flag so
 * the display can turn off normally again.
 */
package app.project.ui;

import android.view.WindowManager;

import app.ui.dialog.AdProgressDialog;
import com.torletro.powerdirector.project.ProjectActivity;

public class DialogDismissListener implements AdProgressDialog.DismissListener {

    public final ProjectActivity activity;

    public DialogDismissListener(ProjectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
