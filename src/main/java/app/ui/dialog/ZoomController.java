package app.ui.dialog;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The controller of scaling ruler view.
 */
public class ZoomController {
    /**
     * The initial scale used for computing zoom ratio.
     */
    public final double initialScale;
    /**
     * The minimum and maximum bound of the scale.
     */
    public final double minBound, maxBound;
    /**
     * The focused scale to apply by the view.
     */
    public double scale = 0;
    /**
     * The zoom event listeners to notify.
     */
    public final List<ZoomListener> listeners = new ArrayList<ZoomListener>();

    /**
     * Initialize the controller and prepare the bounds.
     * @param context The context used to measure the screen.
     * @param density The display density.
     */
    public ZoomController(Context context, float density) {
        // Scale starts at density × 1,000,000; for example, density 2 gives 2,000,000.
        initialScale = scale = density * 1000.0F * 1000.0F;
        // Half the longer screen side, halved as an int. 1920 gives 960, and 1921 also gives 960.
        double halfMax = getScreenSize(context) / 2;
        // With 960 the bounds are about 2291.7 to 687,500.
        minBound = 2.2E06 / halfMax;
        maxBound = 6.6E08 / halfMax;
    }

    public static int getScreenSize(Context context) {
        try {
            Display display = ((WindowManager)
                    context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            // The longer side keeps the bounds the same in either orientation.
            return Math.max(metrics.widthPixels, metrics.heightPixels);
        } catch (Throwable ignore) {}
        // A safe fallback value
        return 1920;
    }

    /**
     * @return The focused inverted scale.
     */
    public double getInverseScale() {
        return 1. / scale;
    }

    /**
     * @return The focused scale.
     */
    public double getScale() {
        return scale;
    }

    /**
     * Notify all the listeners of a reset.
     */
    public void notifyListenersReset() {
        for (ZoomListener listener : listeners) {
            listener.onReset();
        }
    }

    /**
     * Remove the specific zoom event listener.
     * @param listener The listener.
     */
    public void removeListener(ZoomListener listener) {
        // remove() drops one occurrence. addListener allows duplicates, so a listener added twice
        // needs two removes.
        if (this.listeners.contains(listener)) {
            this.listeners.remove(listener);
        }
    }

    /**
     * Apply a zoom event and notify all the listeners.
     * @param ratio The zoom ratio.
     * @param pivot The zoom pivot.
     * @return True if the application is valid false otherwise.
     */
    public boolean applyZoom(float ratio, float pivot) {
        // A ratio above 1 lowers the scale: 10,000 with ratio 2 gives 5,000. An unchanged or
        // out-of-bounds result is rejected without clamping and without notifying. A ratio of 0
        // gives infinity and is rejected.
        double raw = scale / ratio;
        if (scale != raw && isInBounds(raw)) {
            scale = raw;
            notifyListenersScaled(pivot);
            return true;
        }
        return false;
    }

    /**
     * Check if the target value lies in the minimum and maximum bound.
     * @param target The target to check.
     * @return True if lies in the bound false otherwise.
     */
    public final boolean isInBounds(double target) {
        return minBound <= target && target <= maxBound;
    }

    /**
     * @return The ratio of the initial scale to the focused scale.
     */
    public double getZoomRatio() {
        // For example, an initial scale of 2,000,000 with a current scale of 500,000 gives 4.
        return initialScale / scale;
    }

    /**
     * Add the listener to get more notification.
     * @param listener The listener to add.
     */
    public void addListener(ZoomListener listener) {
        this.listeners.add(listener);
    }

    /**
     * Notify all the event listeners that the scale changes.
     * @param pivot The zoom pivot.
     */
    public final void notifyListenersScaled(float pivot) {
        for (ZoomListener listener : listeners) {
            // The pivot is passed as onScaled's rate argument.
            listener.onScaled(pivot);
        }
    }

    /**
     * The listener must implement for receiving the event notification.
     */
    public interface ZoomListener {
        public void onReset();
        public void onScaled(float rate);
    }
}
