/*
 * Hides a view when the animation it listens to ends, setting it to GONE so that it also gives up
 * its layout space; start and repeat are ignored, and a null view is skipped.
 */
package app.ui.dialog;

import android.view.View;
import android.view.animation.Animation;

public class AnimationHideListener2 implements Animation.AnimationListener {
    public final SettingsFragment owner;
    public final View view;

    public AnimationHideListener2(SettingsFragment owner, View view) {
        this.owner = owner;
        this.view = view;
    }

    @Override public void onAnimationStart(Animation a) {
    }
    @Override public void onAnimationRepeat(Animation a) {
    }
    @Override public void onAnimationEnd(Animation a) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }
}
