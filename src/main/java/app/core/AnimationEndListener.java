/*
 * Finishes a show or hide animation for EditorToolbarController. When the animation ends, a hidden
 * view is set to GONE, and the view's entry is removed from the controller's animation map.
 */
package app.core;

import android.view.View;
import android.view.animation.Animation;

public class AnimationEndListener implements Animation.AnimationListener {
    public final EditorToolbarController panel;
    public final boolean show;
    public final View view;

    public AnimationEndListener(EditorToolbarController panel, boolean show, View view) {
        this.panel = panel;
        this.show = show;
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Views that were being shown keep whatever visibility they already had.
        if (!show) {
            view.setVisibility(View.GONE);
        }
        if (EditorToolbarController.getAnimations(panel).containsKey(view)) {
            EditorToolbarController.getAnimations(panel).remove(view);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
