/*
 * Keeps the activity's scroll view in step vertically with the view that reported a scroll. The
 * new top offset t is applied while that view keeps its own horizontal position. Nothing happens
 * if the activity has no scroll view.
 */
package app.editor;

import android.widget.ScrollView;

import app.ui.dialog.ScrollChangeListener;

import com.torletro.powerdirector.EditorActivity;

public class ScrollSyncListener implements ScrollChangeListener {
    public final EditorActivity activity;

    public ScrollSyncListener(EditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollChanged(ScrollView scrollView, int l, int t, int oldl, int oldt) {
        if (EditorActivity.getScrollView(activity) != null) {
            EditorActivity.getScrollView(activity).scrollTo(EditorActivity.getScrollView(activity).getScrollX(), t);
        }
    }
}
