/*
 * Makes the panel's root view visible as soon as its animation starts, so the entering animation
 * is seen.
 */
package ad.projectlist;

import android.view.View;
import android.view.animation.Animation;

/**
 * The view is shown at the start rather than the end, and the end callback does nothing, so the
 * view stays visible.
 */
public class ShowAnimationListener implements Animation.AnimationListener {
    public final ProjectPanel host;

    public ShowAnimationListener(ProjectPanel host) {
        this.host = host;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        host.rootView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
