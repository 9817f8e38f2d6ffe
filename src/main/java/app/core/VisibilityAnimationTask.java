/*
 * Runnable that applies a pending show or hide to a view. It sets the view to VISIBLE or GONE and
 * starts the given animation. It then drops the view's entry from the controller's
 * pending-runnable map and records the animation as that view's entry in the controller's
 * animation map.
 */
package app.core;

import android.view.View;
import android.view.animation.Animation;

public class VisibilityAnimationTask implements Runnable {
    public final EditorToolbarController controller;
    public final View view;
    public final boolean visible;
    public final Animation animation;

    public VisibilityAnimationTask(final EditorToolbarController controller, View view, boolean visible, Animation animation) {
        this.controller = controller;
        this.view = view;
        this.visible = visible;
        this.animation = animation;
    }

    @Override
    public void run() {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        view.startAnimation(animation);

        if (EditorToolbarController.getPendingRunnables(controller).containsKey(view)) {
            EditorToolbarController.getPendingRunnables(controller).remove(view);
        }

        // Putting the animation replaces any earlier entry for the same view.
        EditorToolbarController.getAnimations(controller).put(view, animation);
    }
}
