/*
 * Scroll listener that copies a scroll view's vertical offset onto the activity's scroll view,
 * keeping that view's horizontal offset, and passes the offset to updateTimelineHeight. It does
 * nothing while the activity has no scroll view.
 */
package app.editor;

import android.widget.ScrollView;

import app.ui.dialog.ScrollChangeListener;

import com.torletro.powerdirector.EditorActivity;

public class EditorScrollListener implements ScrollChangeListener {
    public final EditorActivity activity;
    public boolean pendingTop;

    public EditorScrollListener(EditorActivity activity) {
        this.activity = activity;
        pendingTop = false;
    }

    @Override
    public void onScrollChanged(final ScrollView sv, final int x, final int y, final int oldx, final int oldy) {
        if (EditorActivity.getScrollView(activity) != null) {
            // The offset is copied before the pendingTop check, so the activity's scroll view
            // still moves even when the height update is skipped.
            EditorActivity.getScrollView(activity).scrollTo(EditorActivity.getScrollView(activity).getScrollX(), y);
            // After reaching the top, skip updates until the offset is back at 150 or more.
            if (pendingTop) {
                if (y < 150) {
                    return;
                }
                pendingTop = false;
            }
            // Only a move that ends exactly at 0 from a positive offset sets the flag. For
            // example, 40 to 0 sets it; 0 to 100 is then skipped; 100 to 160 clears it and updates
            // the height.
            if (y == 0 && oldy != 0 && y - oldy < 0) {
                pendingTop = true;
            }
            activity.updateTimelineHeight(y);
        }
    }
}
