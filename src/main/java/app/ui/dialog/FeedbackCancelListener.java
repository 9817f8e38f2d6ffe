/*
 * Click handler for the second button of the rating prompt. It sends the user to rate the app and
 * closes the prompt.
 */
package app.ui.dialog;

import android.app.Activity;
import android.view.View;

import com.torletro.powerdirector.EditorActivity;

public class FeedbackCancelListener implements View.OnClickListener {
    public final RatingPromptClickListener owner;
    public final Activity activity;

    public final ConfirmDialog dialog;

    public FeedbackCancelListener(RatingPromptClickListener owner, Activity activity, ConfirmDialog dialog) {
        this.owner = owner;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The cast relies on RatingPromptClickListener creating this listener only for an
        // EditorActivity. While the activity is not ready, the click does nothing and the dialog
        // stays open.
        if (activity != null && ((EditorActivity)activity).ready) {
            ((EditorActivity) activity).rateApp();
            dialog.dismissAllowingStateLoss();
        }
    }
}
