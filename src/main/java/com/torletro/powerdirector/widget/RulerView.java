/*
 * Draws a time ruler whose ticks and labels follow the zoom level and scroll position of the
 * enclosing TimelineHorizontalScrollView. When attached, the view finds that ancestor, registers
 * scroll and zoom listeners, and keeps its ZoomController; detaching removes both listeners.
 * onDraw turns the controller's scale into pixel spacing and picks a label interval with
 * chooseStepSeconds, so that labels are at least labelInset pixels apart. It then walks the
 * visible area one minor tick at a time, drawing ticks and labels.
 */
package com.torletro.powerdirector.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;

import app.diagnostics.StringUtils;
import app.editor.ResourceStyleables;
import app.ui.dialog.RulerScrollListener;
import app.ui.dialog.RulerZoomListener;
import app.ui.dialog.ZoomController;

public class RulerView extends View {

    public static final String TAG = "RulerView";
    /**
     * Candidate label intervals, in seconds.
     */
    public static final int SCALE_STEPS[] = new int[]{1, 2, 5, 10, 30};
    public final TimelineHorizontalScrollView.ScrollListener scrollListener = new RulerScrollListener(this);
    public final ZoomController.ZoomListener scalerListener = new RulerZoomListener(this);

    /**
     * Width of a sample formatted duration plus 15 px; used both as the minimum spacing between
     * labels and as the distance the drawing area is extended to the left.
     */
    public final float labelInset;
    public final Rect visibleRect = new Rect();
    public final Paint majorPaint;
    public final Paint minorPaint;
    public final Paint textPaint;
    public boolean showLabels = true;
    public ZoomController scaler;

    public RulerView(Context context) {
        this(context, null);
    }

    public RulerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RulerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs, ResourceStyleables.RulerView, defStyleAttr, 0);
        int textSize = a.getDimensionPixelSize(0, 16);
        int textColor = a.getColor(1, 0xFFFFFFFF);
        int lineColor = a.getColor(3, 0xFFFFFFFF);

        majorPaint = new Paint();
        majorPaint.setColor(lineColor);
        majorPaint.setStrokeWidth(3f);
        majorPaint.setStyle(Paint.Style.STROKE);

        minorPaint = new Paint();
        minorPaint.setColor(lineColor);
        minorPaint.setStrokeWidth(1f);
        minorPaint.setStyle(Paint.Style.STROKE);

        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);

        // Must run after textPaint is configured, because the measurement uses its text size.
        labelInset = measureLabelWidth() + 3 * 5;
        a.recycle();
    }

    /**
     * Walks up the ancestor chain and returns the nearest TimelineHorizontalScrollView, or null if
     * there is none.
     */
    private TimelineHorizontalScrollView getTimelineScrollView() {
        ViewParent parent = getParent();
        while (parent != null) {
            if (parent instanceof TimelineHorizontalScrollView) {
                return (TimelineHorizontalScrollView) parent;
            }
            parent = parent.getParent();
        }
        Log.w(TAG, "The view should within the scroll view");
        return null;
    }

    public void setShowLabels(boolean enabled) {
        if (showLabels != enabled) {
            showLabels = enabled;
            invalidate();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        TimelineHorizontalScrollView scrollView = getTimelineScrollView();
        if (scrollView != null) {
            scrollView.addScrollListener(scrollListener);
            scaler = scrollView.getScaler();
            scaler.addListener(scalerListener);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        TimelineHorizontalScrollView scrollView = getTimelineScrollView();
        if (scrollView != null) {
            scrollView.removeScrollListener(scrollListener);
            scaler.removeListener(scalerListener);
            scaler = null;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // No scale is known until the view is attached inside the scroll view, so nothing is drawn
        // before that.
        if (scaler == null) {
            return;
        }

        getLocalVisibleRect(visibleRect);
        // Extends the area to the left by labelInset so that a label whose tick lies just off
        // screen still draws the visible part of its text.
        visibleRect.union(visibleRect.left - (int) labelInset, visibleRect.top);

        // chooseStepSeconds treats step as pixels per second, which makes smallStep the pixel
        // width of a tenth of a second.
        float smallStep = (float) (100000.0 / scaler.getScale());
        float step = smallStep * 10;
        long timeShow = chooseStepSeconds(step);
        long timeHide;
        // Major ticks fall at half the label interval when that interval is 1 second or a multiple
        // of 10, and at the full interval otherwise. For example, with 10-second labels a major
        // tick appears every 5 seconds.
        if (timeShow == 1 || timeShow % 10 == 0) {
            timeHide = timeShow * 1000000 / 2;
        } else {
            timeHide = timeShow * 1000000;
        }
        long smallStepTime = 1000000;
        // Picks the minor tick spacing from the label interval: 0.1 s for 1-second labels, 0.5 s
        // for 2, 1 s for 5 and 10, and a tenth of the interval from 30 s upward. For example,
        // 30-second labels give 3-second ticks at 3×step pixels apart.
        if (timeShow == 1) {
            smallStepTime /= 10;
        } else if (timeShow == 2) {
            smallStep *= 5;
            smallStepTime /= 2;
        } else if (timeShow < 30) {
            smallStep = step;
        } else {
            smallStep = (timeShow * 1000000 / 10) / 1000000f * step;
            smallStepTime = timeShow * 1000000 / 10;
        }

        // Starts at the last tick at or before the extended left edge, using the same index for
        // both x and time, so tick times stay exact multiples of smallStepTime.
        float x = (float) Math.floor((double) visibleRect.left / smallStep) * smallStep;
        long time = (long) Math.floor((double) visibleRect.left / smallStep) * smallStepTime;

        float bottom = visibleRect.bottom;
        // Tick heights are measured up from the bottom: minor ticks reach a tenth of the height,
        // major ticks a fifth, and the text baseline sits a third of the height above the bottom.
        float topSmall = bottom - bottom / 10f;
        float topMedium = bottom - bottom / 5f;
        float textBottom = bottom - bottom / 3f;
        while (x < visibleRect.right) {
            final Paint p;
            float top;
            if (time % timeHide == 0) {
                p = majorPaint;
                top = topMedium;
            } else {
                p = minorPaint;
                top = topSmall;
            }
            canvas.drawLine(x, top, x, bottom, p);
            if (showLabels) {
                // Labels appear only at exact multiples of the label interval; the time is divided
                // by 1000 before it is formatted.
                if (time % (timeShow * 1000000) == 0) {
                    canvas.drawText(StringUtils.formatRulerTime(time / 1000), x, textBottom, textPaint);
                }
            }
            x += smallStep;
            time += smallStepTime;
        }
    }

    public final float measureLabelWidth() {
        String label = StringUtils.formatDuration(53280000);
        return textPaint.measureText(label);
    }

    /**
     * Tries 1, 2, 5, 10 and 30 units in turn. If none gives at least labelInset pixels, it
     * multiplies the step and the unit by 60 and tries again, moving from seconds to minutes to
     * hours. For example, at 20 px per second and an inset of 100, 5 is returned.
     */
    public final long chooseStepSeconds(float step) {
        long scale = 1;
        do {
            for (int stepSeconds : SCALE_STEPS) {
                if (step * stepSeconds >= labelInset) {
                    return scale * stepSeconds;
                }
            }
            step *= 60;
            scale *= 60;
        } while (true);
    }
}
