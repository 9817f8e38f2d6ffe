/*
 * Base container for timeline effect views: when pressed, it moves itself above its siblings and
 * redraws the parent so the new drawing order shows. Releasing the press leaves that order
 * unchanged, and the parent is assumed to be a View.
 */
package com.torletro.powerdirector.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public abstract class TLAbsEffectView extends FrameLayout {
    public TLAbsEffectView(Context context) {
        this(context, null, 0);
    }

    public TLAbsEffectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TLAbsEffectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        if(pressed) {
            bringToFront();
            ((View)getParent()).invalidate();
        }
    }
}
