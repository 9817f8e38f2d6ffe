/*
 * Shows the panel's root view for the length of an animation and removes it from layout with GONE
 * at the end. This suits an exit animation.
 */
package ad.projectlist;

import android.view.View;
import android.view.animation.Animation;

public class VisibilityAnimationListener implements Animation.AnimationListener {
    public final ProjectPanel host;

    public VisibilityAnimationListener(ProjectPanel host) {
        this.host = host;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        host.rootView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // GONE removes the view from layout as well as hiding it.
        host.rootView.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
