/*
 * Click handler for the first button of the rating prompt. It opens feedback and closes the
 * prompt.
 */
package app.ui.dialog;

import android.app.Activity;
import android.view.View;

import com.torletro.powerdirector.EditorActivity;

public class FeedbackConfirmListener implements View.OnClickListener {

    public final RatingPromptClickListener owner;

    public final Activity activity;

    public final ConfirmDialog dialog;

    public FeedbackConfirmListener(RatingPromptClickListener owner, Activity activity, ConfirmDialog dialog) {
        this.owner = owner;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // If the activity is not ready, the click is ignored and the prompt stays. Otherwise
        // dismissAllowingStateLoss closes it even if the fragment state has already been saved.
        if (activity != null && ((EditorActivity) activity).ready) {
            ((EditorActivity) activity).openFeedback();
            dialog.dismissAllowingStateLoss();
        }
    }
}
