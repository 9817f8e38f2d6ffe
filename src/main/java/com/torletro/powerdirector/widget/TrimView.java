package com.torletro.powerdirector.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Frame around a timeline item with a handle on each side. Dragging a handle reports the pending
 * offset (in the item's time unit: the dragged pixels times setTimePerPixel) to the side's
 * OnTrimListener: onTrimMove while moving (the listener returns the offset it allows), onTrimUpdate
 * after each allowed move and onTrimEnd on release.
 */
public class TrimView extends View {

    public enum Side {
        LEFT,
        RIGHT
    }

    /** The edge being dragged, with its time (in the item's time unit) before the drag. */
    public static class Edge {
        public final Side side;
        public final long time;

        public Edge(Side side, long time) {
            this.side = side;
            this.time = time;
        }
    }

    public interface OnTrimListener {
        long onTrimMove(long pendingOffset, Edge edge, TrimView trimView);

        void onTrimUpdate(long pendingOffset, Edge edge, TrimView trimView);

        void onTrimEnd(long pendingOffset, Edge edge, TrimView trimView);
    }

    private OnTrimListener leftListener;
    private OnTrimListener rightListener;
    private long startTime;
    private long endTime;
    private Edge dragEdge;
    private float downX;
    private long pendingOffset;
    private double timePerPixel = 1;

    public TrimView(Context context) {
        super(context);
    }

    public TrimView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTrimListener(Side side, OnTrimListener listener) {
        if (side == Side.LEFT) {
            leftListener = listener;
        } else {
            rightListener = listener;
        }
    }

    public void setTimePerPixel(double timePerPixel) {
        this.timePerPixel = timePerPixel;
    }

    public void setTimeRange(long start, long end) {
        startTime = start;
        endTime = end;
    }

    /** The edge's time once moved by the given offset, kept within the other edge. */
    public long computeTrimTime(Edge edge, long offset) {
        long time = edge.time + offset;
        return edge.side == Side.LEFT ? Math.min(time, endTime) : Math.max(time, startTime);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                Side side = event.getX() < getWidth() / 2f ? Side.LEFT : Side.RIGHT;
                // Off the handles (the outer quarter at each end) the clip's own listeners take the finger: its tap, its drag.
                if (listenerOf(side) == null || Math.abs(event.getX() - getWidth() / 2f) < getWidth() / 4f) {
                    return false;
                }
                getParent().requestDisallowInterceptTouchEvent(true);
                dragEdge = new Edge(side, side == Side.LEFT ? startTime : endTime);
                downX = event.getRawX();
                pendingOffset = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragEdge != null) {
                    pendingOffset = listenerOf(dragEdge.side).onTrimMove((long) ((event.getRawX() - downX) * timePerPixel), dragEdge, this);
                    listenerOf(dragEdge.side).onTrimUpdate(pendingOffset, dragEdge, this);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragEdge != null) {
                    listenerOf(dragEdge.side).onTrimEnd(pendingOffset, dragEdge, this);
                    dragEdge = null;
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private OnTrimListener listenerOf(Side side) {
        return side == Side.LEFT ? leftListener : rightListener;
    }
}
