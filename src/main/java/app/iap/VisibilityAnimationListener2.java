/*
 * Animation listener that makes the view visible when the animation starts and sets it GONE when
 * it ends; repeats are ignored.
 */
package app.iap;

import android.view.View;
import android.view.animation.Animation;

public class VisibilityAnimationListener2 implements Animation.AnimationListener {
    public final View view;

    public VisibilityAnimationListener2(View view) {
        this.view = view;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
        view.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        view.setVisibility(View.GONE);
    }
}
