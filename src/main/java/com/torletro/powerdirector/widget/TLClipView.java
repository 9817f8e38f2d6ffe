/*
 * Scalable timeline clip whose empty dispatchSetPressed and dispatchSetSelected overrides stop
 * this view's pressed and selected states from reaching its children, so children keep their own
 * states.
 */
package com.torletro.powerdirector.widget;

import android.content.Context;
import android.util.AttributeSet;

public class TLClipView extends TLScalableView {
    public TLClipView(Context context) {
        this(context, null, 0);
    }

    public TLClipView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TLClipView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /*
    ** Disallow external changes of pressed state.
     */
    @Override
    public void dispatchSetPressed(boolean pressed) {
    }

    /*
    ** Disallow external changes of select state.
     */
    @Override
    public void dispatchSetSelected(boolean selected) {
    }
}
