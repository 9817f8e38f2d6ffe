/*
 * Marker covering a time span on the timeline, placed with setX and sized through its layout
 * width, both converted from the span by the ZoomController's inverse scale. bind stores the span,
 * registers a zoom listener and shows the marker. reset unregisters the listener, clears the span
 * and hides the marker. The static notify helpers call refresh or reposition, and both of these
 * simply recompute the position.
 */
package com.torletro.powerdirector.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.ui.dialog.MarkerViewListener;
import app.ui.dialog.ZoomController;

public class TLMarkerView extends RelativeLayout {
    public ZoomController scaler = null;
    public long startUs = 0;
    public long endUs = 0;
    public ZoomController.ZoomListener scalerListener = new MarkerViewListener(this);

    public TLMarkerView(Context context) {
        this(context, null, 0);
    }

    public TLMarkerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TLMarkerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public static void notifyRefresh(TLMarkerView view) {
        view.refresh();
    }

    public static void notifyReposition(TLMarkerView view) {
        view.reposition();
    }

    public void bind(ZoomController zoomController, long start, long end) {
        // Resetting first removes the listener from any earlier controller before the new one is
        // registered.
        reset();
        setSelected(true);
        // Puts the two ends in order and clamps negative values to 0; for example, start 500 and
        // end -100 give a span of 0 to 500.
        startUs = Math.max(Math.min(start, end), 0);
        endUs = Math.max(Math.max(start, end), 0);
        scaler = zoomController;
        scaler.addListener(scalerListener);
        updatePosition();
        setVisibility(VISIBLE);
    }

    public void reset() {
        setVisibility(GONE);
        setSelected(false);
        if (scaler != null) {
            scaler.removeListener(scalerListener);
        }
        startUs = 0;
        endUs = 0;
        scaler = null;
        updatePosition();
    }

    public final void refresh() {
        updatePosition();
    }

    public final void reposition() {
        updatePosition();
    }

    public void updatePosition() {
        // With no controller the scale is 1, so times are used directly as pixels. For example, an
        // inverse scale of 0.001 with a span of 2,000,000 to 5,000,000 gives x = 2000 and a width
        // of 3000.
        double scale = scaler != null? scaler.getInverseScale() : 1;
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp != null) {
            int w = (int) Math.round(scale * (endUs - startUs));
            lp.width = w;
            setLayoutParams(lp);
        }
        // The x position is truncated while the width is rounded, so the right edge can differ by
        // one pixel from the rounded end.
        int x = (int) (startUs * scale);
        setX(x);
    }

    /**
     * Left empty so that the marker's own pressed state does not reach its children.
     */
    @Override
    public void dispatchSetPressed(boolean pressed) {
    }

    /**
     * Left empty so that the selected state set in bind and reset does not reach its children.
     */
    @Override
    public void dispatchSetSelected(boolean selected) {
    }
}
