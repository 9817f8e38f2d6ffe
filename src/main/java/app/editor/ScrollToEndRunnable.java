/*
 * Smoothly scrolls the view to its bottom. The target y is the first child's height minus the
 * viewport height, e.g. 1500 − 600 = 900. The view must already have a child.
 */
package app.editor;

import android.widget.ScrollView;

import com.torletro.powerdirector.EditorActivity;

public class ScrollToEndRunnable implements Runnable {
    public final EditorActivity activity;
    public final ScrollView scrollView;

    public ScrollToEndRunnable(EditorActivity activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        scrollView.smoothScrollTo(0, scrollView.getChildAt(0).getHeight() - scrollView.getHeight());
    }
}
