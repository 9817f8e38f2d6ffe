package app.feedback.post;

import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;

/**
 * Displays bitmap with "fade-in" animation.
 */
public class FadeInBitmapDisplayer implements com.nostra13.universalimageloader.core.display.BitmapDisplayer {

    /**
     * Affects only fadeInFromHalf, not the fade chosen by load source.
     */
    public boolean animationEnabled = true;
    public final int durationMs;
    public final boolean animateFromNetwork;
    public final boolean animateFromDisc;
    public final boolean animateFromMemory;

    /**
     * @param durationMillis     Duration of "fade-in" animation
     * @param animateFromNetwork Whether animation should be played if image is loaded from network
     * @param animateFromDisc    Whether animation should be played if image is loaded from disk cache
     * @param animateFromMemory  Whether animation should be played if image is loaded from memory cache
     */
    public FadeInBitmapDisplayer(int durationMillis, boolean animateFromNetwork, boolean animateFromDisc, boolean animateFromMemory) {
        this.durationMs = durationMillis;
        this.animateFromNetwork = animateFromNetwork;
        this.animateFromDisc = animateFromDisc;
        this.animateFromMemory = animateFromMemory;
    }

    @Override
    public void display(Bitmap bitmap, com.nostra13.universalimageloader.core.imageaware.ImageAware imageAware, com.nostra13.universalimageloader.core.assist.LoadedFrom loadedFrom) {
        // The bitmap is always set; the fade runs only when the flag for its load source is on.
        imageAware.setImageBitmap(bitmap);

        if ((animateFromNetwork && loadedFrom == com.nostra13.universalimageloader.core.assist.LoadedFrom.NETWORK)
                || (animateFromDisc && loadedFrom == com.nostra13.universalimageloader.core.assist.LoadedFrom.DISC_CACHE)
                || (animateFromMemory && loadedFrom == com.nostra13.universalimageloader.core.assist.LoadedFrom.MEMORY_CACHE)) {
            // animate ignores a null view.
            animate(imageAware.getWrappedView(), durationMs);
        }
    }

    /**
     * Animates {@link View view} with "fade-in" effect
     *
     * @param durationMillis The length of the animation in milliseconds
     */
    public void animate(View view, int durationMillis) {
        if (view != null) {
            // Full fade from transparent to opaque, slowing toward the end.
            AlphaAnimation fadeImage = new AlphaAnimation(0, 1);
            fadeImage.setDuration(durationMillis);
            fadeImage.setInterpolator(new DecelerateInterpolator());
            view.startAnimation(fadeImage);
        }
    }

    /**
     * Animates {@link View view} with "fade-in" effect from half opacity
     */
    public void fadeInFromHalf(View view) {
        if (view != null && animationEnabled) {
            // Starts at half opacity and uses the duration given to the constructor.
            AlphaAnimation fadeImage = new AlphaAnimation(0.5f, 1);
            fadeImage.setDuration(durationMs);
            fadeImage.setInterpolator(new DecelerateInterpolator());
            view.startAnimation(fadeImage);
        }
    }

    public void setAnimationEnabled(boolean enabled) {
        this.animationEnabled = enabled;
    }
}
