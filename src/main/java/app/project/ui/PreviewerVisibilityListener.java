/*
 * Reports a previewer control bar animation to PreviewerActivity.setControlBarState. It sets state
 * 3 when the animation starts and 4 when it ends, and ending includes ending after a cancel.
 */
package app.project.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.torletro.powerdirector.project.PreviewerActivity;

public class PreviewerVisibilityListener extends AnimatorListenerAdapter
{
    public final PreviewerActivity.ControlBarController host;

    public PreviewerVisibilityListener(PreviewerActivity.ControlBarController host)
    {
        this.host = host;
    }

    @Override
    public void onAnimationStart(Animator animation)
    {
        PreviewerActivity.setControlBarState(host, 3);
    }

    @Override
    public void onAnimationEnd(Animator animation)
    {
        PreviewerActivity.setControlBarState(host, 4);
    }
}
