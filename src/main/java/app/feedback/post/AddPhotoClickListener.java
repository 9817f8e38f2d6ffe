/*
 * Add-photo click handler: builds a fresh timestamped DCIM path from the widget's activity and
 * stores it as the widget's image path.
 */
package app.feedback.post;

import android.view.View;

public class AddPhotoClickListener implements View.OnClickListener {
    public final PostImageWidget widget;

    public AddPhotoClickListener(PostImageWidget widget) {
        this.widget = widget;
    }

    @Override
    public void onClick(View v) {
        PostImageWidget.setImagePath(widget,
                PostImageWidget.generateImagePath(PostImageWidget.getActivity(widget)));
    }
}
