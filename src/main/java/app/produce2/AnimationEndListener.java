/*
 * Animation listener that, once an animation finishes, asks the panel's callback to scroll to the
 * panel's root view. Start and repeat events are ignored.
 */
package app.produce2;

import android.view.animation.Animation;

public class AnimationEndListener implements Animation.AnimationListener {
    public final ProduceDialogBase panel;

    public AnimationEndListener(ProduceDialogBase panel) {
        this.panel = panel;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // With no callback set, the end event is dropped.
        if (panel.callback != null) {
            panel.callback.onScrollToView(panel, panel.rootView);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
