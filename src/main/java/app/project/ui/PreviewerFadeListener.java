/*
 * Reports the previewer control bar's fade to PreviewerActivity.setControlBarState. It sets state
 * 1 when the animation starts and 0 when it ends, and ending includes ending after a cancel.
 */
package app.project.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.torletro.powerdirector.project.PreviewerActivity;

public class PreviewerFadeListener extends AnimatorListenerAdapter
{
    public final PreviewerActivity.ControlBarController host;

    public PreviewerFadeListener(PreviewerActivity.ControlBarController host)
    {
        this.host = host;
    }

    @Override
    public void onAnimationStart(Animator animation)
    {
        PreviewerActivity.setControlBarState(host, 1);
    }

    @Override
    public void onAnimationEnd(Animator animation)
    {
        PreviewerActivity.setControlBarState(host, 0);
    }
}
