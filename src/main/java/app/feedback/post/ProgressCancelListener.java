/*
 * Forwards a dialog cancel, such as a back press, to the progress task's cancel click listener as
 * if the negative button (-2, BUTTON_NEGATIVE) had been pressed on the activity's current dialog.
 */
package app.feedback.post;

import android.content.DialogInterface;

import com.torletro.powerdirector.feedback.PreviewFeedbackActivity;

public class ProgressCancelListener implements DialogInterface.OnCancelListener {
    public ProgressCancelListener(ShowProgressTask progressTask) {
        this.progressTask = progressTask;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        progressTask.cancelListener.onClick(PreviewFeedbackActivity.getProgressDialog(progressTask.activity), -2);
    }

    public final ShowProgressTask progressTask;
}
