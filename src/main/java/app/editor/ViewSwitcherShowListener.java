package app.editor;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ViewSwitcher;

import com.torletro.powerdirector.EditorActivity;

/**
 * Animation listener for showing a view switcher: once the animation ends, makes the
 * switcher visible and re-enables timeline interaction for the associated activity.
 */
public class ViewSwitcherShowListener implements Animation.AnimationListener {
    public final EditorActivity activity;
    public final ViewSwitcher switcher;

    public ViewSwitcherShowListener(EditorActivity activity, ViewSwitcher switcher) {
        this.activity = activity;
        this.switcher = switcher;
    }

    /**
     * Nothing changes at start. Visibility and timeline taps both wait for the animation to end.
     */
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Timeline taps are re-enabled only when a switcher is present; with a null switcher they
        // stay as they were.
        if (switcher != null) {
            switcher.setVisibility(View.VISIBLE);
            activity.setTimelineClickable(true);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) { }
}
