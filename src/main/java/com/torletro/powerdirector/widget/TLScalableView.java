package com.torletro.powerdirector.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.ui.dialog.ZoomController;

/**
 * The view responded to zoom operations.
 */
public abstract class TLScalableView extends RelativeLayout {
    public static final String TAG = "TLScalableView";

    public TLScalableView(Context context) {
        this(context, null, 0);
    }

    public TLScalableView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TLScalableView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Notifies the broker, if any, that this view is released.
     */
    public void release() {
        if (broker != null) {
            broker.onViewReleased(this);
        }
    }

    /**
     * Update view width according the zoom scale.
     * @param scale the zoom scaler.
     * @param offset start position of this view.
     */
    public int updateWidth(ZoomController scale, long offset) {
        // Layout params must already be set. Their width is returned unchanged when there is no
        // broker or no time range.
        int w = this.getLayoutParams().width;
        // Assuming that LinearLayout is used as host and is laid from left to right.
        // The start position and end position were translated from timestamps in broker.
        if (broker != null) {
            long[] time = broker.getTimeRange(this);
            if (time != null) {
                // scale must be non-null whenever the broker returns a range.
                long start = Math.round(time[0] * scale.getInverseScale());
                long end = Math.round(time[1] * scale.getInverseScale());
                // The start terms cancel, so w equals end minus offset, measured from where the
                // previous views ended. For example, end 300 with offset 120 gives 180. If the
                // offset passes end, the width clamps to 0.
                w = (int) end - (int) start - ((int) offset - (int) start);
                // Update view width
                w = Math.max(w, 0);
                ViewGroup.LayoutParams params = this.getLayoutParams();
                params.width = w;
                setLayoutParams(params);
            } else {
                Log.w(TAG, "Broker didn't provide timestamp");
            }
        } else {
            Log.w(TAG, "Broker is unavailable.");
        }
        // The broker is notified even if no width was applied.
        if (broker != null) {
            broker.onWidthUpdated(this);
        }
        return w;
    }

    public long getScaledRight() {
        // Without a broker, this falls back to the laid-out right edge.
        return broker != null ? broker.getScaledRight(this) : getRight();
    }

    /**
     * getTimeRange returns null when the view has no range.
     */
    public interface ScalableViewBroker {
        /**
         *
         * @return [start_time, end_time]
         */
        long[] getTimeRange(View v);
        long getScaledRight(View v);
        void onViewReleased(View v);
        void onWidthUpdated(View v);
    }

    public ScalableViewBroker broker;
    /**
     * Set the Scalable View Broker that provides the time range of this view
     * and is notified when the view is released or its width is updated.
     */
    public void setScalableBroker(ScalableViewBroker broker) {
        this.broker = broker;
    }
}
