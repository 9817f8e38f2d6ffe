/*
 * Animates a view's layout width, height or both linearly from starting sizes by given deltas, and
 * lets an optional listener act on each frame.
 */
package app.iap;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class SizeAnimation extends Animation {
    public final boolean changeWidth;
    public final int startWidth;
    public final int widthDelta;
    public final boolean changeHeight;
    public final int startHeight;
    public final int heightDelta;
    public final View view;
    public final ViewAnimations.ProgressCheck listener;

    public SizeAnimation(boolean changeWidth, View view, int startWidth, int widthDelta, boolean changeHeight, int startHeight, int heightDelta, ViewAnimations.ProgressCheck listener) {
        this.changeWidth = changeWidth;
        this.view = view;
        this.startWidth = startWidth;
        this.widthDelta = widthDelta;
        this.changeHeight = changeHeight;
        this.startHeight = startHeight;
        this.heightDelta = heightDelta;
        this.listener = listener;
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        if (changeWidth) {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            // The scaled delta is truncated before it is added, so widthDelta 15 at time 0.5 adds
            // 7.
            layoutParams.width = startWidth + (int) (widthDelta * interpolatedTime);
        }
        if (changeHeight) {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.height = startHeight + (int) (heightDelta * interpolatedTime);
        }
        // The listener is called on every frame, even when neither size changes. Returning true
        // asks for a layout pass that would otherwise be skipped.
        boolean someThingChanged = listener != null && listener.accept(interpolatedTime);
        // Without requestLayout the new LayoutParams sizes would not be applied.
        if (changeWidth || changeHeight || someThingChanged) {
            view.requestLayout();
        }
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
