/*
 * Presents a SeekBar turned on its side: measuring and size changes swap width and height, drawing
 * rotates the canvas by plus or minus 90 degrees depending on direction, and touch handling reads
 * the y coordinate instead of x. A press either starts tracking at once or, inside a container
 * that delays pressed state, waits until the finger moves past the touch slop. Each tracked event
 * goes through updateProgressFromTouch, which turns y into progress. Registering a change listener
 * keeps the caller's listener in userListener and gives the superclass a VerticalSeekBarDelegate
 * built on this bar instead.
 */
package com.torletro.powerdirector.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.SeekBar;

import app.ui.dialog.VerticalSeekBarDelegate;

public class VerticalSeekBar extends SeekBar {
    public SeekBar.OnSeekBarChangeListener internalListener;
    public SeekBar.OnSeekBarChangeListener userListener;
    @Deprecated
    public boolean legacyFlag = false;
    /**
     * Value 1 maps the top edge to zero progress and rotates the canvas clockwise; any other value
     * inverts progress and rotates counterclockwise.
     */
    public int direction = 0;
    /**
     * Y of an ACTION_DOWN that was deferred because an ancestor delays pressed state; later moves
     * are measured against it.
     */
    public float downY;
    /**
     * Added to the computed progress only when the touch lands inside the padded track.
     */
    public float trackOffset;
    /**
     * Consulted only together with a right-to-left layout, where it flips which end of the track
     * the touch test starts from.
     */
    public boolean reversed = false;
    /**
     * True between startTracking and stopTracking; decides whether moves and ups update progress
     * directly.
     */
    public boolean tracking;
    public int touchSlop;

    public VerticalSeekBar(Context context) {
        super(context);
        this.initTouchSlop(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initTouchSlop(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initTouchSlop(context);
    }

    public static SeekBar.OnSeekBarChangeListener getUserListener(VerticalSeekBar bar) {
        return bar.userListener;
    }

    public final void initTouchSlop(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Walks each ancestor that is a ViewGroup and returns true as soon as one asks for delayed
     * child pressed state.
     */
    public boolean isParentDelayingPress() {
        ViewParent p = this.getParent();

        while (p != null && p instanceof ViewGroup) {
            if (((ViewGroup) p).shouldDelayChildPressedState()) {
                return true;
            }

            p = p.getParent();
        }

        return false;
    }

    public boolean isRtl() {
        return getLayoutDirection() == LAYOUT_DIRECTION_RTL;
    }

    /**
     * Keeps ancestors from intercepting the rest of the gesture once a drag has started here.
     */
    public final void requestNoIntercept() {
        ViewParent p = this.getParent();
        if (p != null) {
            p.requestDisallowInterceptTouchEvent(true);
        }
    }

    public void startTracking() {
        tracking = true;
        if (internalListener != null) {
            internalListener.onStartTrackingTouch(this);
        }
    }

    public void setSeekbarDirection(int dir) {
        this.direction = dir;
    }

    /**
     * A cancelled gesture clears tracking without sending onStopTrackingTouch.
     */
    public void stopTracking(boolean cancel) {
        tracking = false;
        if (!cancel && internalListener != null) {
            internalListener.onStopTrackingTouch(this);
        }
    }

    /**
     * Replays onSizeChanged with the current size, so the override below passes the superclass
     * swapped dimensions again and its drawables are sized for the rotated bar.
     */
    public final void refreshDimensions() {
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    // Width and height are swapped because the bar is drawn rotated.
    @Override
    public synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the specs in swapped order measures the bar as if it were horizontal; the
        // measured result is then swapped back so the view takes a tall slot.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The superclass sizes its track along the width it is given, so it receives the height as
        // that width.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    public void onDraw(Canvas c) {
        // Each translate brings the rotated drawing back inside the view bounds: clockwise needs a
        // shift by minus the width, counterclockwise by minus the height.
        if (direction == 1) {
            c.rotate(90F);
            c.translate(0F, -getWidth());
        } else {
            c.rotate(-90F);
            c.translate(-getHeight(), 0F);
        }
        super.onDraw(c);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // Drawable bounds are recomputed after every progress change, including changes that come
        // from touch.
        refreshDimensions();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return handleTouch(event);
    }

    /**
     * A disabled bar returns false so the event goes on to other handlers; every other action is
     * consumed.
     */
    public final boolean handleTouch(MotionEvent event) {
        Drawable thumb = getThumb();
        if (!isEnabled()) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (tracking) {
                    updateProgressFromTouch(event);
                } else if (Math.abs(event.getY() - downY) > touchSlop) {
                    setPressed(true);

                    if (thumb != null) {
                        invalidate(thumb.getBounds());
                    }

                    startTracking();
                    updateProgressFromTouch(event);
                    requestNoIntercept();
                }
                break;

            case MotionEvent.ACTION_UP:
                if (tracking) {
                    updateProgressFromTouch(event);
                    stopTracking(false);
                    setPressed(false);
                } else {
                    startTracking();
                    updateProgressFromTouch(event);
                    stopTracking(false);
                }

                invalidate();
                break;

            case MotionEvent.ACTION_CANCEL:
                if (tracking) {
                    stopTracking(true);
                    setPressed(false);
                }

                invalidate();
                break;
            case MotionEvent.ACTION_DOWN:
                // Inside a delaying container only the press position is saved, so the parent can
                // still take a scroll gesture.
                if (isParentDelayingPress()) {
                    this.downY = event.getY();
                } else {
                    setPressed(true);

                    if (thumb != null) {
                        invalidate(thumb.getBounds());
                    }

                    startTracking();
                    updateProgressFromTouch(event);
                    requestNoIntercept();
                }
                break;
        }
        return true;
    }

    public final void updateProgressFromTouch(MotionEvent event) {
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int height = getHeight();
        // Left and right padding bound the track along y because the bar is drawn rotated.
        int effectiveHeight = height - paddingLeft - paddingRight;
        int y = (int) event.getY();
        // Touches before the start padding fall outside the track and give progress 0; in
        // right-to-left reversed mode the test runs from the opposite end.
        boolean isFirstHalf = (isRtl() && reversed) ? y <= height - paddingRight : y >= paddingLeft;
        float offset = 0f;
        float progress;
        if (isFirstHalf) {
            if (isRtl() && reversed) {
                if (y < paddingLeft) {
                    progress = 1f;
                } else {
                    progress = (float) (effectiveHeight - y + paddingLeft) / effectiveHeight;
                    offset = trackOffset;
                }
            } else if (y > height - paddingRight) {
                progress = 1f;
            } else {
                // Example: height 200 and both paddings 10 give effectiveHeight 180; y 100 gives
                // (100 - 10) / 180 = 0.5, so with max 100 and no trackOffset direction 1 sets 50;
                // y 195 is past 190 and gives 1.
                progress = (float) (y - paddingLeft) / effectiveHeight;
                offset = trackOffset;
            }
        } else {
            progress = 0f;
        }

        if (direction == 1) {
            setProgress((int) (offset + progress * getMax()));
        } else {
            // Other directions invert the fraction, so in the example y 195 yields 0 and y 5
            // yields 100.
            setProgress((int) (offset + (1f - progress) * getMax()));
        }
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        // The caller's listener is kept aside and reachable through getUserListener; the
        // superclass only sees the delegate, which startTracking and stopTracking also call
        // directly.
        this.userListener = l;
        this.internalListener = new VerticalSeekBarDelegate(this);
        super.setOnSeekBarChangeListener(internalListener);
    }

}
