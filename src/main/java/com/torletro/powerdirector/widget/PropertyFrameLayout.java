/*
 * Places itself at its laid-out top plus yFraction times its height. A fraction set before the
 * first layout is held in yFraction and applied from onLayout once a height is known.
 */
package com.torletro.powerdirector.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import app.marker.Marker;

/**
 * A FrameLayout whose vertical position can be set as a fraction of its height.
 */
public class PropertyFrameLayout extends FrameLayout{

    public int layoutTop = 0;
    public int layoutHeight = 0;
    public boolean yFractionApplied = false;

    public PropertyFrameLayout(Context context) {
        super(context);
    }

    public PropertyFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PropertyFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Last fraction passed to setYFraction; onLayout reapplies it until a non-zero height has been
     * seen.
     */
    public float yFraction = 0;

    public final void applyYFraction() {
        // Applies a fraction that was set before the layout had a height.
        if (!yFractionApplied)
            setYFraction(yFraction);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Records the top and height on each layout, then applies a pending fraction; once a
        // fraction has been applied, later layouts do not reapply it.
        layoutTop = top;
        layoutHeight = bottom - top;
        applyYFraction();
    }

    @Marker
    public void setYFraction(float yFraction) {
        // With no height yet, the view is moved to y 9999, far down, until onLayout applies the
        // fraction. Example: top 100, height 400 and fraction 0.5 give y = 300.
        if (layoutHeight == 0)
            setY(9999);
        else {
            yFractionApplied = true;
            setY(layoutTop + layoutHeight * yFraction);
        }
        this.yFraction = yFraction;
    }
}
