package app.ui.dialog;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * One pass after the preview row is laid out: a row that got no thumbnails is hidden, so the
 * placeholder image takes the space.
 */
public class PreviewLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final PreviewDialog owner;
    public final View rootView;

    public PreviewLayoutListener(PreviewDialog owner, View rootView) {
        this.owner = owner;
        this.rootView = rootView;
    }

    @Override
    public void onGlobalLayout() {
        PreviewDialog.getPreviewContainer(owner).getViewTreeObserver().removeOnGlobalLayoutListener(this);
        if (PreviewDialog.getPreviewContainer(owner).getChildCount() == 0) {
            PreviewDialog.getPreviewContainer(owner).setVisibility(View.GONE);
        }
    }
}
