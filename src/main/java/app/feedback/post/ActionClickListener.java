/*
 * Routes a view click to the owning feedback activity, which returns to its parent screen.
 */
package app.feedback.post;

import android.view.View;

public class ActionClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        owner.returnToParent();
    }

    public ActionClickListener(FeedbackActivity owner) { this.owner = owner; }

    public final FeedbackActivity owner;
}
