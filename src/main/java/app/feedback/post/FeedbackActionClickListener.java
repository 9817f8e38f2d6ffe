/*
 * Click handler that sends the edit feedback activity back to its parent screen through
 * returnToParent.
 */
package app.feedback.post;

import android.view.View;

import com.torletro.powerdirector.feedback.EditFeedbackActivity;

public class FeedbackActionClickListener implements View.OnClickListener{
    @Override
    public void onClick(View v) {
        activity.returnToParent();
    }

    public FeedbackActionClickListener(EditFeedbackActivity activity) {
        this.activity = activity;
    }

    public final EditFeedbackActivity activity;
}
