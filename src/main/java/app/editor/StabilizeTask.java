/*
 * Result callback for stabilization during project load. Success goes straight to the
 * missing-clips dialog for the project being loaded. Failure shows a one-button dialog, and its
 * OK, through RetryStabilizeClickListener, leads to the same missing-clips dialog.
 */
package app.editor;

import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.EditorActivity;

import app.diagnostics.AsyncCallback;
import app.ui.dialog.ConfirmDialog;

public class StabilizeTask extends AsyncCallback<Void, Void> {
    public final LoadProjectRetryTask owner;

    public StabilizeTask(LoadProjectRetryTask owner) {
        this.owner = owner;
    }

    @Override
    public void onComplete(Void result) {
        // The clip list and project come from the LoadProjectTask held by the retry task that owns
        // this callback.
        LoadProjectTask task = owner.loadTask;
        task.owner.activity.showMissingClipsDialog(task.clips, task.project, true);
    }

    @Override
    public void onError(Void error) {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle(owner.loadTask.owner.activity.getString(R.string.stabilize_title));
        dialog.setContent(owner.loadTask.owner.activity.getString(R.string.stabilize_try_applying_again_message));
        dialog.setButtonTextRes(R.string.btn_ok, null, null, null);
        dialog.setButtons(new RetryStabilizeClickListener(this, dialog), null, null, null);
        dialog.show(owner.loadTask.owner.activity.getFragmentManager(), null);
    }
}
