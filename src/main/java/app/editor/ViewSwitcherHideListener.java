package app.editor;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ViewSwitcher;

import com.torletro.powerdirector.EditorActivity;

/**
 * Animation listener for hiding a view switcher: disables timeline interaction for the
 * associated activity when the animation starts and hides the switcher when it ends.
 */
public class ViewSwitcherHideListener implements Animation.AnimationListener {
    public final EditorActivity activity;
    public final ViewSwitcher switcher;

    public ViewSwitcherHideListener(EditorActivity activity, ViewSwitcher switcher) {
        this.activity = activity;
        this.switcher = switcher;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // Timeline taps are disabled from the start of the hide animation, and this listener never
        // re-enables them.
        activity.setTimelineClickable(false);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // A null switcher only skips the hiding; timeline taps stay disabled.
        if (switcher != null) {
            switcher.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) { }
}
