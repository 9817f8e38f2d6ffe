/*
 * Dismisses the preview activity's progress dialog when one exists and is showing, then clears the
 * activity's reference so the next show builds a fresh dialog.
 */
package app.feedback.post;

import android.util.Log;

import com.torletro.powerdirector.feedback.PreviewFeedbackActivity;

public class CloseProgressTask implements Runnable {

    public CloseProgressTask(PreviewFeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (PreviewFeedbackActivity.getProgressDialog(activity) != null && PreviewFeedbackActivity.getProgressDialog(activity).isShowing()) {
            Log.d("BaseAct closeProgress", "closeProgress");
            PreviewFeedbackActivity.getProgressDialog(activity).dismiss();
            // Resetting to null keeps the rule ShowProgressTask checks, that null means no dialog.
            PreviewFeedbackActivity.setProgressDialog(activity, null);
        }
    }

    public final PreviewFeedbackActivity activity;
}
