/*
 * Animation listener that takes one given view out of one given container when the animation ends;
 * the start and repeat callbacks do nothing, and the stored activity is not read here.
 */
package app.produce;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.torletro.powerdirector.produce.ProduceActivity;

/**
 * Removes a view from its container when the animation ends.
 */
public class AdViewRemover implements Animation.AnimationListener {

    public final ProduceActivity activity;
    public final ViewGroup container;
    public final View view;

    public AdViewRemover(ProduceActivity activity, ViewGroup container, View view) {
        this.activity = activity;
        this.container = container;
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Removing only at the end keeps the view on screen for the whole animation.
        container.removeView(view);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
