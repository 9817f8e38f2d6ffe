/*
 * Keeps marginView's left margin equal to anchorView's measured width on each global layout, for
 * as long as the container still holds an fx_effect view. Once that view is gone, the listener
 * removes itself from the anchor's tree observer, if the observer is still alive, and stops.
 */
package app.clip.fx;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.torletro.powerdirector.DRA140414_02.R;

public class EffectLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final PipTimelineController host;
    public final View container;
    public final View anchorView;
    public final ViewGroup marginView;

    public EffectLayoutListener(PipTimelineController host, View container, View anchorView, ViewGroup marginView) {
        this.host = host;
        this.container = container;
        this.anchorView = anchorView;
        this.marginView = marginView;
    }

    @Override
    public void onGlobalLayout() {
        if (((ViewGroup) container).findViewById(R.id.fx_effect) == null) {
            if (anchorView.getViewTreeObserver().isAlive()) {
                anchorView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }

            return;
        }

        int width = anchorView.getMeasuredWidth();
        // A width of 0, as before the first measure, leaves the previous margin in place.
        if (width > 0) {
            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) marginView.getLayoutParams();
            p.leftMargin = width;
        }
        // Skipping the request during a layout pass avoids asking for layout from inside layout;
        // the margin is changed on the existing params object and takes effect at the next pass.
        if (!container.isInLayout()) {
            container.requestLayout();
        }
    }
}
