/*
 * Tracks an animation on the fullscreen controls by writing their currentState: 1 while the
 * animation runs and 0 once it ends.
 */
package app.editor;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.torletro.powerdirector.EditorActivity;

public class AnimationStateListener extends AnimatorListenerAdapter
{
    public final EditorActivity.FullscreenControls.FullscreenControlsBase controls;

    public AnimationStateListener(EditorActivity.FullscreenControls.FullscreenControlsBase controlsBase)
    {
        super();

        this.controls = controlsBase;
    }

    @Override
    public void onAnimationEnd(Animator animator)
    {
        // Android also calls onAnimationEnd after a cancel, so a cancelled animation resets the
        // state to 0 as well.
        this.controls.currentState = 0;
    }

    @Override
    public void onAnimationStart(Animator animator)
    {
        this.controls.currentState = 1;
    }
}
