/*
 * Measures a frame layout normally, then, when exactly one measured side came out as zero, derives
 * that side from the other through an aspect ratio and remeasures the children at that exact size.
 * The constructors that take attributes read the ratio terms, with a default of 1 for each. The
 * context-only constructor leaves both at -1, which passes the non-zero check and gives a ratio of
 * 1.
 */
package com.torletro.powerdirector.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import app.editor.ResourceStyleables;

public class FixedAspectRatioFrameLayout extends FrameLayout {
    public int aspectWidth = -1;
    public int aspectHeight = -1;

    public FixedAspectRatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, ResourceStyleables.FixedAspectRatioLayoutArgs);
        // Index 1 of the styleable array supplies the width term and index 0 the height term.
        aspectWidth = a.getInteger(1, 1);
        aspectHeight = a.getInteger(0, 1);
        // All reads must happen before recycle, which hands the array back for reuse.
        a.recycle();
    }

    public FixedAspectRatioFrameLayout(Context context) {
        super(context);
    }

    public FixedAspectRatioFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, ResourceStyleables.FixedAspectRatioLayoutArgs);
        aspectWidth = a.getInteger(1, 1);
        aspectHeight = a.getInteger(0, 1);
        a.recycle();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Guards the divisions below. When both sides are zero or both are non-zero, the
        // superclass measurement stands.
        if (aspectWidth != 0 && aspectHeight != 0) {
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();
            if (height == 0 && width != 0) {
                // With a 16:9 ratio and width 300, this gives 300 × 0.5625 = 168.75, which the
                // cast truncates to 168.
                int derivedHeight = (int) (width * ((double) aspectHeight / aspectWidth));
                setMeasuredDimension(width, derivedHeight);
                // Children keep the original width spec but get the derived height as an exact
                // spec, so they fit the new bounds.
                measureChildren(widthMeasureSpec, MeasureSpec.makeMeasureSpec(derivedHeight, MeasureSpec.EXACTLY));
            } else if (width == 0 && height != 0) {
                // With a 16:9 ratio and height 90, this gives 90 × 1.777… = 160.
                int derivedWidth = (int) (height * ((double) aspectWidth / aspectHeight));
                setMeasuredDimension(derivedWidth, height);
                measureChildren(MeasureSpec.makeMeasureSpec(derivedWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
            }
        }
    }
}
