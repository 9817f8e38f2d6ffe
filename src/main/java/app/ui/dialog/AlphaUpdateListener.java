/*
 * Copies each animation frame's value onto the leave-app dialog's content view as its alpha and
 * asks for a new layout.
 */
package app.ui.dialog;

import android.animation.ValueAnimator;

public class AlphaUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final LeaveAppDialog owner;

    public AlphaUpdateListener(LeaveAppDialog owner) {
        this.owner = owner;
    }

    @Override public void onAnimationUpdate(ValueAnimator animation) {
        // The cast needs an animator that produces Float values.
        float alpha = (Float) animation.getAnimatedValue();
        LeaveAppDialog.getContentView(owner).setAlpha(alpha);
        LeaveAppDialog.getContentView(owner).requestLayout();
    }
}
