/*
 * Deferred layout step that adjusts the left margin of the watcher's owner view for the current
 * orientation. It runs only while the view exists and the orientation has not changed since it was
 * posted. For 270 it sets the left margin to the amount the measured width exceeds the window.
 * Failing that, it moves a right margin to the left side, or it hands back to the watcher. For 90
 * it clears any left margin.
 */
package app.ui.dialog;

import android.view.View;
import android.view.ViewGroup;

public class OrientationMarginRunnable implements Runnable {


    public final OrientationWatcher owner;
    public final int orientation;
    public final boolean animate;
    public final int margin;

    public OrientationMarginRunnable(OrientationWatcher owner, int orientation, boolean animate, int margin) {
        this.owner = owner;
        this.orientation = orientation;
        this.animate = animate;
        this.margin = margin;
    }

    @Override
    public void run() {
        final View container = owner.owner.getView();
        if (container == null) return;
        // A stale run whose orientation no longer matches the watcher's is ignored.
        if (orientation != OrientationWatcher.getOrientation(owner)) return;
        // Any exception, for example from layout params that are not margin params or from a
        // missing activity, is swallowed, and the step does nothing.
        try {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
            if (orientation == 270) {
                // Acts only while there is no left margin yet, so repeated runs do not stack
                // margins.
                if (layoutParams.leftMargin == 0) {
                    int measuredWidth = container.getMeasuredWidth();
                    int windowWidth = owner.owner.getActivity().getWindow().getDecorView().getWidth();
                    if (measuredWidth > windowWidth) {
                        // Example: a measured width of 1300 and a window width of 1200 give a left
                        // margin of 100, keeping the other margins.
                        layoutParams.setMargins(measuredWidth - windowWidth, layoutParams.topMargin, layoutParams.rightMargin, layoutParams.bottomMargin);
                        container.requestLayout();
                    } else {
                        if (animate) {
                            if (layoutParams.rightMargin > 0) {
                                // Moves the right margin over to the left and zeroes the right
                                // one.
                                layoutParams.setMargins(layoutParams.rightMargin, layoutParams.topMargin, 0, layoutParams.bottomMargin);
                                container.requestLayout();
                            }
                        } else {
                            // Without animation, control goes back to the watcher with the margin
                            // and a true flag.
                            OrientationWatcher.dispatchOrientation(owner, orientation, margin, true);
                        }
                    }
                }
            } else if (orientation == 90) {
                if (layoutParams.leftMargin != 0) {
                    layoutParams.setMargins(0, layoutParams.topMargin, layoutParams.rightMargin, layoutParams.bottomMargin);
                    container.requestLayout();
                }
            }
        } catch (Exception e) {
        }
    }
}
