/*
 * Applies each animated Integer value as the view's layout height and requests a layout so it
 * takes effect; the animator must produce Integers, as ofInt does.
 */
package app.iap;

import android.animation.ValueAnimator;
import android.view.View;

public class HeightUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final View view;

    public HeightUpdateListener(View view) {
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        view.getLayoutParams().height = (Integer) animation.getAnimatedValue();
        view.requestLayout();
    }
}
