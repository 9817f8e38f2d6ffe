/*
 * Lets the user drag a point view across this area and stores the point's center in a
 * PositionParam as fractions, 0 to 1, of the area's width and height. Touch events go through
 * dragTo, which clamps the point, writes the param and reports it to the listener.
 * updatePointPosition does the reverse when a param is set or bound, or when the area is resized.
 * The param and the listener are held only through weak references, so updates stop once either is
 * collected.
 */
package com.torletro.powerdirector.widget.fxadjust;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import glfx.param.PositionParam;
import glfx.param.GlfxParam;
import app.effect.adjust.ParamListener;

import com.torletro.powerdirector.DRA140414_02.R;

import java.lang.ref.WeakReference;

public class PositionWidgetView extends RelativeLayout {

    public PositionWidgetView(Context context) {
        super(context);
    }

    public PositionWidgetView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PositionWidgetView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setGLFXParam(GlfxParam param) {
        validateParam(param);
        glParam = new WeakReference<PositionParam>((PositionParam)param);

        updatePointPosition();
    }

    public void bindParam(GlfxParam param) {
        validateParam(param);
        // Copies the given param's coordinates into the held param, which remains the same object;
        // nothing is copied if the held param is gone.
        copyPosition((PositionParam) param);

        updatePointPosition();
    }

    public void setOnValueChangedListener(ParamListener listener) {
        valueListener = new WeakReference<ParamListener>(listener);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        findPointView();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int activePointerIndex = ev.getActionIndex();
        final int newActivePointerId = ev.getPointerId(activePointerIndex);

        // Skip handling the event if there is already an active pointer which is not this pointer
        if (activePointerId != -1 && newActivePointerId != activePointerId) {
            return false;
        }

        // getAction is not masked, so a secondary finger's down and up actions match no case; only
        // the first finger's down, move and up are handled.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                activePointerId = newActivePointerId;
                // The offset is fixed on touch down and reused for the whole drag, so the point
                // keeps its place relative to the finger.
                dragOffset = computeDragOffset(ev.getX(), ev.getY());
                // Disallow events to be intercepted by the parent container
                getParent().requestDisallowInterceptTouchEvent(true);
                dragTo(ev.getX(), ev.getY(), dragOffset);
            } break;

            case MotionEvent.ACTION_MOVE: {
                dragTo(ev.getX(), ev.getY(), dragOffset);
            } break;

            case MotionEvent.ACTION_UP: {
                activePointerId = -1;
                // Allow events to be intercepted by the parent container
                getParent().requestDisallowInterceptTouchEvent(false);
                dragTo(ev.getX(), ev.getY(), dragOffset);
                dragOffset = null;
            } break;
        }

        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The area follows the picture, whose size comes with the frame, after the param is set: the point is placed over the new size.
        updatePointPosition();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // The point view is hidden together with this view; it is shown again when its position is updated.
        if (visibility != View.VISIBLE) {
            pointView.setVisibility(visibility);
        }
    }

    // === Helper methods ===

    public static void validateParam(GlfxParam param) {
        if (param == null) {
            throw new IllegalArgumentException("Parameter cannot be null");
        }
        if (!isSupportedParam(param)) {
            throw new IllegalArgumentException("Cannot accept parameter type: "+param.getType());
        }
    }

    public final void copyPosition(PositionParam source) {
        PositionParam target = glParam.get();
        if (target == null) {
            return;
        }
        target.setX(source.getX());
        target.setY(source.getY());
    }

    public final void updatePointPosition() {
        PositionParam param = glParam.get();
        if (param == null) {
            return;
        }
        // For example, x 0.25 on a 400-wide area with a 40-wide point puts the point's left edge
        // at 80 and its center at 100.
        float x = (param.getX() * getWidth()) - (pointView.getWidth() * 0.5f);
        float y = (param.getY() * getHeight()) - (pointView.getHeight() * 0.5f);
        setPointPosition(x, y);

        pointView.setVisibility(View.VISIBLE);
    }

    public final void findPointView() {
        pointView = findViewById(R.id.effect_adjust_position_point);
    }

    public static boolean isSupportedParam(GlfxParam param) {
        return param instanceof PositionParam;
    }

    public final PointF computeDragOffset(float x, float y) {
        RectF pointRect = new RectF(pointView.getX(), pointView.getY(),
                pointView.getX() + pointView.getWidth(), pointView.getY() + pointView.getHeight());
        PointF inset = new PointF();
        // Grabbing the point keeps the finger's spot on it: a 40 by 40 point at 100, 100 touched
        // at 110, 115 gives an offset of -10, -15. A touch elsewhere gives -20, -20, so the point
        // jumps to center under the finger.
        if (pointRect.contains(x, y)) {
            inset.x = pointView.getX() - x;
            inset.y = pointView.getY() - y;
        } else {
            inset.x = -(pointView.getWidth() * 0.5f);
            inset.y = -(pointView.getHeight() * 0.5f);
        }
        return inset;
    }

    public void dragTo(float eventX, float eventY, PointF inset) {
        float halfPointWidth = pointView.getWidth() * 0.5f;
        float halfPointHeight = pointView.getHeight() * 0.5f;
        // Clamps the corner so that the center never leaves the area: with width 400 and a 40-wide
        // point, the corner stays within -20 to 380.
        float cornerX = Math.max(0 - halfPointWidth, Math.min(getWidth() - halfPointWidth, eventX + inset.x));
        float cornerY = Math.max(0 - halfPointHeight, Math.min(getHeight() - halfPointHeight, eventY + inset.y));
        setPointPosition(cornerX, cornerY);

        PositionParam param = glParam.get();
        // The param is written and the listener told only when both are still alive; the point
        // moves either way. A center at 200 on a 400-wide area is stored as 0.5.
        if (valueListener.get() != null && param != null) {
            float centerX = pointView.getX() + halfPointWidth;
            float centerY = pointView.getY() + halfPointHeight;
            param.setX(centerX / getWidth());
            param.setY(centerY / getHeight());
            valueListener.get().onParamChanged(glParam.get());
        }
    }

    public final void setPointPosition(float x, float y) {
        pointView.setX(x);
        pointView.setY(y);
    }

    // === State variables ===

    public WeakReference<PositionParam> glParam = new WeakReference<PositionParam>(null);
    public WeakReference<ParamListener> valueListener = new WeakReference<ParamListener>(null);

    public int activePointerId = -1;
    public PointF dragOffset = null;

    public View pointView;
}
