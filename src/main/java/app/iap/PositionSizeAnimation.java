/*
 * Animates a view's layout width and height linearly by fixed deltas, repositions it on each
 * frame, and reports progress to an optional listener.
 */
package app.iap;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * An animation in which view size and position change through time.
 */
public class PositionSizeAnimation extends Animation {
    public final int widthDelta;
    public final int startWidth;
    public final int startLeft;
    public final View view;
    public final float startX;
    public final int heightDelta;
    public final int startHeight;
    public final int startTop;
    public final float startY;
    public final ViewAnimations.ProgressCheck listener;

    public PositionSizeAnimation(int widthDelta, int startWidth, int startLeft, View view, float startX, int heightDelta, int startHeight, int startTop, float startY, ViewAnimations.ProgressCheck listener) {
        this.widthDelta = widthDelta;
        this.startWidth = startWidth;
        this.startLeft = startLeft;
        this.view = view;
        this.startX = startX;
        this.heightDelta = heightDelta;
        this.startHeight = startHeight;
        this.startTop = startTop;
        this.startY = startY;
        this.listener = listener;
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        {
            float delta = widthDelta * interpolatedTime;
            int currentWidth = (int) (startWidth + delta);

            float currentDeltaX = 0;
            // Example: startWidth 200, widthDelta 100 and time 0.5 give delta 50 and width 250.
            // With startLeft 0 the first test holds and X stays at startX. With startLeft 300 the
            // second test holds and X becomes startX - 50. In the remaining case X is offset by
            // startLeft minus half the width.
            if (startLeft - currentWidth/2 <= 0) {
                currentDeltaX = 0;
            } else if (startLeft + currentWidth/2 >= startWidth) {
                currentDeltaX = -delta;
            } else {
                currentDeltaX = startLeft - currentWidth/2f;
            }

            view.getLayoutParams().width = currentWidth;
            view.setX(startX + currentDeltaX);
        }
        {
            float delta = heightDelta * interpolatedTime;
            int currentHeight = (int) (startHeight + delta);

            float currentDeltaY = 0;
            // Height and Y follow the same rule, using startTop and startHeight.
            if (startTop - currentHeight/2 <= 0) {
                currentDeltaY = 0;
            } else if (startTop + currentHeight/2 >= startHeight) {
                currentDeltaY = -delta;
            } else {
                currentDeltaY = startTop - currentHeight/2f;
            }

            view.getLayoutParams().height = currentHeight;
            view.setY(startY + currentDeltaY);
        }

        // The listener's return value is ignored here. Layout is always requested because width
        // and height are written on every frame.
        if (listener != null) {
            listener.accept(interpolatedTime);
        }
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        // Returning true tells the framework that the view's bounds change.
        return true;
    }
}
