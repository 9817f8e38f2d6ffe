/*
 * Settings click that shows a rating prompt. The first button, send feedback, goes to
 * FeedbackConfirmListener. The second, OK, goes to FeedbackCancelListener. Both receive the
 * activity and the dialog so they can act and then dismiss.
 */
package app.ui.dialog;

import android.app.Activity;
import android.view.View;

import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.EditorActivity;

public class RatingPromptClickListener implements View.OnClickListener {

    public final SettingsFragment fragment;

    public RatingPromptClickListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onClick(View v) {
        final Activity activity = fragment.getActivity();
        // Both button listeners cast the activity to EditorActivity, so the prompt is shown only
        // when the activity is attached and is of that type.
        if (activity == null || !(activity instanceof EditorActivity)) {
            return;
        }
        final ConfirmDialog confirmDialog = new ConfirmDialog();
        confirmDialog.setTitle(fragment.getString(R.string.rate_this_app));
        confirmDialog.setContent(fragment.getString(R.string.remind_rating_des));
        confirmDialog.setButtonTextRes(R.string.send_feedback, R.string.btn_ok, null, null);
        confirmDialog.setButtons(new FeedbackConfirmListener(this, activity, confirmDialog), new FeedbackCancelListener(this, activity, confirmDialog), null, null);
        confirmDialog.show(fragment.getFragmentManager(), null);
    }
}
