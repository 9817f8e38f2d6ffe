/*
 * Animator listener that writes the fullscreen panel's animation progress into the shared panel
 * state: 3 when the animation starts, 4 when it ends.
 */
package app.editor;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.torletro.powerdirector.EditorActivity;

public class PanelAnimationListener extends AnimatorListenerAdapter {

    public final EditorActivity.FullscreenControls.FullscreenControlsBase panelState;

    public PanelAnimationListener(EditorActivity.FullscreenControls.FullscreenControlsBase panelState) {
        this.panelState = panelState;
    }

    /**
     * Animator also calls onAnimationEnd after a cancel, so a cancelled animation still leaves
     * state 4.
     */
    @Override // android.animation.AnimatorListenerAdapter
    public void onAnimationEnd(Animator animation) {
        this.panelState.currentState = 4;
    }

    @Override // android.animation.AnimatorListenerAdapter
    public void onAnimationStart(Animator animation) {
        this.panelState.currentState = 3;
    }
}
