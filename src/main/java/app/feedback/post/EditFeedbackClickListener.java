/*
 * Click handler that asks the edit feedback activity to open its image picker, passing null and
 * the fixed code 48138.
 */
package app.feedback.post;

import android.view.View;

import com.torletro.powerdirector.feedback.EditFeedbackActivity;

public class EditFeedbackClickListener implements View.OnClickListener{
    @Override
    public void onClick(View v) {
        EditFeedbackActivity.startImagePicker(activity, null, 48138);
    }

    public EditFeedbackClickListener(EditFeedbackActivity activity) {
        this.activity = activity;
    }

    public final EditFeedbackActivity activity;
}
