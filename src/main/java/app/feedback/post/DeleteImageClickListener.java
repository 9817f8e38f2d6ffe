/*
 * Delete click handler: clears the widget's image URI, then refreshes it with gone set, which
 * hides the whole add-photo layout.
 */
package app.feedback.post;

import android.view.View;

public class DeleteImageClickListener implements View.OnClickListener {
    public final PostImageWidget widget;

    public DeleteImageClickListener(PostImageWidget widget) {
        this.widget = widget;
    }

    @Override
    public void onClick(View v) {
        PostImageWidget.setImageUri(widget, null);
        PostImageWidget.refreshState(widget, true, false);
    }
}
