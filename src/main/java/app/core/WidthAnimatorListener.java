/*
 * Animates the FloatingMenu panel's width from a ValueAnimator. On each frame it writes the
 * animated value into the layout params width and requests a layout.
 */
package app.core;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

public class WidthAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public final FloatingMenu panel;

    public WidthAnimatorListener(FloatingMenu panel) {
        this.panel = panel;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        // Frames that arrive after panelLayout has been cleared are ignored.
        if (panel.panelLayout == null) {
            return;
        }
        ViewGroup.LayoutParams params = panel.panelLayout.getLayoutParams();
        // The animated value must be an Integer, as an int-valued animator produces, or the cast
        // fails.
        params.width = (Integer) valueAnimator.getAnimatedValue();
        panel.panelLayout.requestLayout();
    }
}
