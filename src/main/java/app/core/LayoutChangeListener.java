/*
 * Shows the FloatingMenu again at its selected view whenever the observed view's size changes.
 */
package app.core;

import android.view.View;

import app.diagnostics.Size;

import java.util.ArrayList;

public class LayoutChangeListener implements View.OnLayoutChangeListener {
    public final FloatingMenu menu;

    public LayoutChangeListener(FloatingMenu outer) {
        this.menu = outer;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        Size current = new Size(right - left, bottom - top);
        Size old = new Size(oldRight - oldLeft, oldBottom - oldTop);
        // Layout passes that only move the view, or leave it the same, skip this handler.
        if (current.equals(old)) {
            return;
        }
        // A view collapsed to zero width or height, or one with a negative side, gets no menu.
        if (current.getMinSide() <= 0) {
            return;
        }
        if (menu.selectedView == null) {
            return;
        }
        // show gets its own copy, not the menu's item list.
        ArrayList copy = new ArrayList<>(menu.items);
        // If no view is selected, there is nothing to anchor the menu to, which is why the check
        // above returns first.
        menu.show(menu.selectedView, copy, true);
    }
}
