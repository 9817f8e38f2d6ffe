/*
 * Horizontal track that sizes its TLScalableView children end to end from the timeline's zoom
 * scale. On attach it finds the ZoomController of the nearest TimelineHorizontalScrollView
 * ancestor and registers a zoom listener, which it removes on detach. The static notify helpers
 * let that listener run layoutChildren or scaleChildren. layoutChildren passes each child the
 * running pixel offset so that it can work out its own width.
 */
package com.torletro.powerdirector.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;

import app.ui.dialog.TrackViewZoomListener;
import app.ui.dialog.ZoomController;

public class TLContentTrackView extends LinearLayout {
    public static final String TAG = "TLContentTrackView";
    public ZoomController scaler;
    public ZoomController.ZoomListener scalerListener = new TrackViewZoomListener(this);

    public TLContentTrackView(Context context) {
        this(context, null, 0);
    }

    public TLContentTrackView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TLContentTrackView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public static void notifyLayoutChildren(TLContentTrackView view) {
        view.layoutChildren();
    }

    public static void notifyScaleChildren(TLContentTrackView view) {
        view.scaleChildren();
    }

    public final void layoutChildren() {
        int count = getChildCount();
        if (count == 0) {
            return;
        }
        // Running total of the widths of earlier children, so each child's width is its scaled end
        // minus where the previous child ended; rounding therefore never builds up. For example, a
        // running total of 100 and a scaled end of 250 gives a width of 150.
        long totalW = 0;
        for (int i = 0; i < count; i++) {
            View v = getChildAt(i);
            if (v instanceof TLScalableView) {
                int w = ((TLScalableView) v).updateWidth(scaler, totalW);
                totalW += w;
            } else {
                // A child that is not scalable adds nothing to the total, but LinearLayout still
                // places it, which shifts every later child out of line with its time.
                Log.w(TAG, "Not scalable view was host in track. it would affect position of following views");
            }
        }
    }

    /**
     * Calls release on every scalable child, which reports the release to that child's broker if
     * it has one.
     */
    public final void scaleChildren() {
        int count = getChildCount();
        if (count == 0) {
            return;
        }
        for (int i = 0; i < count; i++) {
            View v = getChildAt(i);
            if (v instanceof TLScalableView) {
                ((TLScalableView) v).release();
            }
        }
    }

    /**
     * Returns early when a controller is already held, so the listener is never registered twice;
     * otherwise it takes the controller from the nearest scroll-view ancestor.
     */
    public final void attachScaler() {
        if (scaler != null) {
            return;
        }
        ViewParent parent = getParent();
        while (parent != null) {
            if (parent instanceof TimelineHorizontalScrollView) {
                scaler = ((TimelineHorizontalScrollView) parent).getScaler();
                scaler.addListener(scalerListener);
                return;
            }
            parent = parent.getParent();
        }
        Log.w(TAG, "The view should within the scroll view");
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        attachScaler();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing the controller lets the next attach look it up again.
        if (scaler != null) {
            scaler.removeListener(scalerListener);
            scaler = null;
        }
    }
}
