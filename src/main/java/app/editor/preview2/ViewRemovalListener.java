/*
 * Finishes an animateDrop flight. Only the end callback acts: it removes the snapshot from its
 * container, detaches every listener from the animator, then posts the end action, when there is
 * one, to the main thread. Start, repeat and cancel do nothing.
 */
package app.editor.preview2;

import android.animation.Animator;
import android.view.View;
import android.view.ViewGroup;

import com.torletro.powerdirector.App;

public class ViewRemovalListener implements Animator.AnimatorListener
{
    public final AutoAddHandler handler;
    public final ViewGroup container;
    public final View view;
    public final Runnable endAction;

    public ViewRemovalListener(AutoAddHandler handler, ViewGroup container, View view, Runnable endAction)
    {
        this.handler = handler;
        this.container = container;
        this.view = view;
        this.endAction = endAction;
    }

    @Override
    public void onAnimationCancel(Animator animator)
    {
    }

    @Override
    public void onAnimationRepeat(Animator animator)
    {
    }

    @Override
    public void onAnimationStart(Animator animator)
    {
    }

    @Override
    public void onAnimationEnd(Animator animator)
    {
        container.removeView(view);
        animator.removeAllListeners();
        if (endAction != null)
        {
            App.runOnMainThread(endAction);
        }
    }
}
