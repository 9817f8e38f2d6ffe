/*
 * Applies the same ratio rule to a linear layout: after normal measurement, a zero width or height
 * is replaced by one derived from the other side. Children are then remeasured against that exact
 * size. Only the three-argument constructor exists here.
 */
package com.torletro.powerdirector.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import app.editor.ResourceStyleables;

public class FixedAspectRatioLinearLayout extends LinearLayout {
    public int aspectWidth = -1;
    public int aspectHeight = -1;

    public FixedAspectRatioLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, ResourceStyleables.FixedAspectRatioLayoutArgs);
        // Width comes from index 1 and height from index 0, each defaulting to 1.
        aspectWidth = a.getInteger(1, 1);
        aspectHeight = a.getInteger(0, 1);
        a.recycle();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (aspectWidth != 0 && aspectHeight != 0) {
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();
            if (height == 0 && width != 0) {
                // With a 4:3 ratio and width 200, this gives 200 × 0.75 = 150.
                int derivedHeight = (int) (width * ((double) aspectHeight / aspectWidth));
                setMeasuredDimension(width, derivedHeight);
                // The exact height spec makes children lay out within the derived height instead
                // of the zero result.
                measureChildren(widthMeasureSpec, MeasureSpec.makeMeasureSpec(derivedHeight, MeasureSpec.EXACTLY));
            } else if (width == 0 && height != 0) {
                // With a 4:3 ratio and height 150, this gives 150 × 1.333… = 200, possibly
                // truncated by the cast.
                int derivedWidth = (int) (height * ((double) aspectWidth / aspectHeight));
                setMeasuredDimension(derivedWidth, height);
                measureChildren(MeasureSpec.makeMeasureSpec(derivedWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
            }
        }
    }
}
