/*
 * Moves a view along a ballistic path, using the animated float as time t.
 */
package app.iap;

import android.animation.ValueAnimator;
import android.view.View;

public class ProjectileUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final double v0x;
    public final float targetX;
    public final View view;
    public final double v0y;
    public final float targetY;

    public ProjectileUpdateListener(double v0x, float targetX, View view, double v0y, float targetY) {
        this.v0x = v0x;
        this.targetX = targetX;
        this.view = view;
        this.v0y = v0y;
        this.targetY = targetY;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        double t = (Float) animation.getAnimatedValue();
        // x grows as v0x·t until it reaches targetX in the direction of travel. For example, v0x
        // 10, targetX 50 and t 6 give 60, which is clamped to 50.
        float dx = (float) (v0x * t);
        if ((v0x > 0 && dx > targetX) || (v0x < 0 && dx < targetX)) {
            dx = targetX;
        }
        view.setTranslationX(dx);

        // y starts upward (negative on screen) and gravity 9.8 pulls it down; it is clamped so the
        // view never goes past targetY.
        float dy = (float) (-v0y * t + 0.5f * 9.8f * t * t);
        if (dy > targetY) {
            dy = targetY;
        }
        view.setTranslationY(dy);
    }
}
