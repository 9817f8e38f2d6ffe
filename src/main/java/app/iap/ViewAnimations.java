/*
 * Static helpers that start view animations: size and position tweens based on the view's measured
 * size, alpha fades, a thrown projectile path, XML animations and a height tween. Most durations
 * come from one integer resource read through getRemovingItemDuration. The size-based helpers take
 * a ProgressCheck that they only pass on to the animation object.
 */
package app.iap;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;

public class ViewAnimations {

    /**
     * Only passed through to the SizeAnimation and PositionSizeAnimation objects built below.
     */
    public interface ProgressCheck {
        boolean accept(float progress);
    }

    public static void animateWidth(final View view, int targetWidth,
                                    final ProgressCheck progressCheck) {
        // Passing -1 as the height makes animateSize set effectiveHeight false, which marks the
        // height as not animated.
        animateWidthWithDuration(view, targetWidth, -1, progressCheck);
    }

    public static void animateSize(final View view, int targetWidth, int targetHeight, int duration,
                                    final Animation.AnimationListener listener,
                                    final ProgressCheck progressCheck) {
        // Deltas are taken from the measured size, so the view must already have been measured.
        // For example, a measured width of 200 and a target of 50 give a delta of -150; a negative
        // target marks that side as not animated.
        final int startWidth = view.getMeasuredWidth();
        final int deltaWidth = targetWidth - startWidth;
        boolean effectiveWidth = targetWidth >= 0;
        final int startHeight = view.getMeasuredHeight();
        final int deltaHeight = targetHeight - startHeight;
        boolean effectiveHeight = targetHeight >= 0;
        SizeAnimation animation = new SizeAnimation(effectiveWidth,
                                        view, startWidth, deltaWidth,
                                        effectiveHeight, startHeight, deltaHeight,
                                        progressCheck);
        animation.setAnimationListener(listener);
        animation.setDuration(duration);
        view.startAnimation(animation);
    }

    public static void animateWidthWithListener(View view, int targetWidth,
            Animation.AnimationListener listener,
            final ProgressCheck progressCheck) {
        int duration = getRemovingItemDuration();
        animateSize(view, targetWidth, -1, duration, listener, progressCheck);
    }

    public static void animateWidthWithDuration(final View view, int targetWidth, int targetHeight,
                                                final ProgressCheck progressCheck) {
        // Uses the shared resource duration and no listener.
        int duration = getRemovingItemDuration();
        animateSize(view, targetWidth, targetHeight, duration, null, progressCheck);
    }

    public static void animateWidthWithDurationListener(final View view, int targetWidth, int targetHeight,
                                    final Animation.AnimationListener listener,
                                    final ProgressCheck progressCheck) {
        int duration = getRemovingItemDuration();
        // Forwards to animateLaunch, so the two targets are used as target X and Y, not as sizes.
        animateLaunch(view, targetWidth, targetHeight, duration, listener, progressCheck);
    }

    public static void animateLaunch(final View view, final int targetX, final int targetY,
                                      int duration, Animation.AnimationListener listener,
                                      final ProgressCheck progressCheck) {
        float viewX = view.getX();
        float viewY = view.getY();
        final int startWidth = view.getMeasuredWidth();
        final int startHeight = view.getMeasuredHeight();
        PositionSizeAnimation animation = new PositionSizeAnimation(
                0 - startWidth, startWidth, targetX,
                view, viewX,
                0 - startHeight, startHeight, targetY,
                viewY, progressCheck);

        animation.setAnimationListener(listener);
        animation.setDuration(duration);
        view.startAnimation(animation);
    }

    public static void fadeOut(View view) {
        // The listener shows the view when the fade starts and sets it GONE when it ends.
        fadeAlpha(view, 1.0f, 0.0f, new VisibilityAnimationListener2(view));
    }

    public static void fadeIn(View view) {
        fadeAlpha(view, 0.0f, 1.0f, new VisibilityAnimationListener(view));
    }

    public static void fadeAlpha(final View view, float fromAlpha, float toAlpha,
                                 Animation.AnimationListener listener) {
        // A null view is ignored, so callers can pass a view that is absent.
        if (view == null) {
            return;
        }
        Animation alphaAnimation = new AlphaAnimation(fromAlpha, toAlpha);
        alphaAnimation.setDuration(getRemovingItemDuration());
        alphaAnimation.setAnimationListener(listener);
        view.startAnimation(alphaAnimation);
    }

    public static void animateProjectile(
            final View view,
            float v0, float startX, float startY, float targetX, float targetY,
            Animator.AnimatorListener listener) {

        double g = 9.8f;
        double alpha = Math.toRadians(45);
        double dx = targetX - startX;
        double dy = targetY - startY;
        double totalX = dx;
        double dx0 = Math.abs(dx);
        double v0Abs = Math.abs(v0);
        // With the fixed 45° angle, 2·cos²α is 1 and sin 90° is 1, so speed = sqrt(dx²·g / (|v0| +
        // |dx|)). For example, dx 100 and v0 100 give sqrt(490), about 22.1.
        double speed = Math.sqrt(dx0 * dx0 * g / ((2.0f * v0Abs * Math.pow(Math.cos(alpha), 2)) + (dx0 * Math.sin(Math.toRadians(90)))));
        // Horizontal velocity takes the sign of dx. Both components equal speed·cos45, about 15.65
        // in the example.
        double v0x = speed * Math.cos(alpha) * (totalX > 0 ? 1 : -1);
        double v0y = speed * Math.sin(alpha);
        // Peak rise: in the example, 15.65²·0.5 / 19.6 is about 6.25.
        double maxY = v0y * v0y
                * Math.pow(Math.sin(alpha), 2)
                / (2.0 * g);
        double maxY0 = maxY + dy;
        // Time span to animate: the rise time v0y/g, plus the fall time from the peak to the
        // target level, plus 1. With dy 0 the example gives about 1.60 + 1.13 + 1 = 3.73.
        float d = (float) ((v0y / g) + (Math.sqrt(2 * maxY0 / g)) + 1);

        ValueAnimator animation = ValueAnimator.ofFloat(0.0f, d);
        long durationLimit = 500L;//ms
        // Uses 30 ms per time unit, capped at 500 ms, so the example runs about 111 ms.
        long duration = Math.min((long) (30L * d), durationLimit);
        animation.setDuration(duration);
        animation.addUpdateListener(
                new ProjectileUpdateListener(v0x, (float) dx, view, v0y, (float) dy));
        animation.addListener(listener);
        animation.start();
    }

    public static int getRemovingItemDuration() {
        // The single duration source for the fades and the size and position animations here.
        return App.getAppResources().getInteger(R.integer.project_list_removing_item_duration);
    }

    public static void playAnimation(View view, int animationId) {
        playAnimationWithListener(view, animationId, null);
    }

    public static void playAnimationWithListener(final View view, int animationId,
                                                 Animation.AnimationListener listener) {
        Animation animation = AnimationUtils.loadAnimation(App.getAppContext(), animationId);
        animation.setAnimationListener(listener);
        // Clearing first cancels any running view animation before the new one starts.
        view.clearAnimation();
        view.startAnimation(animation);
    }

    public static void animateHeight(View view, int duration, int height) {
        int initHeight = view.getHeight();
        // The view is made visible before the animator starts so that a view collapsed to 0 can be
        // seen while it expands. The start height is its current laid-out height.
        view.setVisibility(View.VISIBLE);
        ValueAnimator valueAnimator = ValueAnimator.ofInt(initHeight, height);
        valueAnimator.addUpdateListener(new HeightUpdateListener(view));
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.setDuration(duration);
        valueAnimator.start();
    }

}
