/*
 * OK button of the stabilize-failure dialog. It dismisses the dialog with
 * dismissAllowingStateLoss, which works even after the activity saved its state, then shows the
 * missing-clips dialog for the loading project with the flag set to true.
 */
package app.editor;

import android.view.View;

import app.ui.dialog.ConfirmDialog;

import com.torletro.powerdirector.EditorActivity;

public class RetryStabilizeClickListener implements View.OnClickListener {
    public final StabilizeTask owner;
    public final ConfirmDialog dialog;

    public RetryStabilizeClickListener(StabilizeTask owner, ConfirmDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismissAllowingStateLoss();
        LoadProjectTask task = owner.owner.loadTask;
        task.owner.activity.showMissingClipsDialog(task.clips, task.project, true);
    }
}
