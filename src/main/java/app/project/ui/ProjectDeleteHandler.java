/*
 * Drives deleting cloud projects from CloudProjectActivity. A click runs a ViewRefreshTask in the
 * background. showDeleteDialog asks for confirmation, and startTask runs a CloudProjectCleanupTask
 * in the background. The static helpers only forward to these instance methods, so other classes
 * can trigger them from a handler reference.
 */
package app.project.ui;

import android.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.project.CloudProjectActivity;

/**
 * Open delete dialog
 */
public class ProjectDeleteHandler implements View.OnClickListener {
    public final CloudProjectActivity activity;

    public ProjectDeleteHandler(CloudProjectActivity activity) {
        this.activity = activity;
    }

    public static void startTaskFor(ProjectDeleteHandler handler) {
        handler.startTask();
    }

    public static void showDeleteDialogFor(ProjectDeleteHandler handler) {
        handler.showDeleteDialog();
    }

    @Override
    public void onClick(View v) {
        CloudProjectActivity.runInBackgroundFor(activity, new ViewRefreshTask(this));
    }

    public final void startTask() {
        CloudProjectCleanupTask task = new CloudProjectCleanupTask(this);
        CloudProjectActivity.runInBackgroundFor(this.activity, task);
    }

    public final void showDeleteDialog() {
        // The dialog is created before its buttons are wired, so both click listeners receive the
        // same instance and can close it.
        final AlertDialog dialog = new AlertDialog.Builder(this.activity).create();
        // The project-rename layout is reused: its title and header are replaced with the delete
        // text.
        View root = this.activity.getLayoutInflater().inflate(R.layout.layout_modify_project_name_dialog, null);
        ((TextView) root.findViewById(R.id.title)).setText(R.string.delete_project);
        ((TextView) root.findViewById(R.id.contents_header)).setText(R.string.delete_confirm);
        ((TextView) root.findViewById(R.id.contents_header)).setGravity(Gravity.CENTER);
        // The rename text box is hidden because deletion takes no input.
        root.findViewById(R.id.text_edit_dialog_editbox).setVisibility(View.GONE);
        root.findViewById(R.id.cancel_text).setOnClickListener(new CancelDeleteClickListener(this, dialog));
        root.findViewById(R.id.ok_text).setOnClickListener(new ConfirmDeleteClickListener(this, dialog));
        // The custom view has to be set before show for the dialog to use it.
        dialog.setView(root);
        dialog.show();
    }
}
