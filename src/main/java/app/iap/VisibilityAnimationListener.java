/*
 * Makes the given view visible as soon as its animation starts, so a hidden view shows for the
 * whole animation; end and repeat do nothing.
 */
package app.iap;

import android.view.View;
import android.view.animation.Animation;

public class VisibilityAnimationListener implements Animation.AnimationListener {

    public final View view;

    public VisibilityAnimationListener(View setVisibilityView) {
        this.view = setVisibilityView;
    }

    public void onAnimationStart(Animation animation) {
        view.setVisibility(View.VISIBLE);
    }

    public void onAnimationEnd(Animation animation) {
    }

    public void onAnimationRepeat(Animation animation) {

    }
}
