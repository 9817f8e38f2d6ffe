/*
 * End listener for FadeOutRunnable2's fade. It sets the faded icon to GONE so it stops taking
 * layout space, then reports a "hide" action for the remove button.
 */
package ad.projectlist;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public class HideAnimatorListener extends AnimatorListenerAdapter {
    public final FadeOutRunnable2 runnable;

    public HideAnimatorListener(FadeOutRunnable2 fadeOutRunnable2) {
        runnable = fadeOutRunnable2;
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        runnable.view.setVisibility(View.GONE);
        ProjectListPanel.trackRemoveButton(runnable.panel, "hide");
    }
}
