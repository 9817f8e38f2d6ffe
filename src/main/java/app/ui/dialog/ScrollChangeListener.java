/*
 * Callback for a ScrollView's scroll changes, given the new x/y and previous oldx/oldy offsets.
 */
package app.ui.dialog;

import android.widget.ScrollView;

public interface ScrollChangeListener {
    void onScrollChanged(ScrollView scrollView, int x, int y, int oldx, int oldy);
}
