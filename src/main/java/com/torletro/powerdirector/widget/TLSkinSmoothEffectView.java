/*
 * Effect view that holds one layout-change listener built from a thumbnail view and a width, and
 * hands it back for the caller to register with the view whose layout it should track.
 */
package com.torletro.powerdirector.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import app.ui.dialog.SkinSmoothLayoutListener;

public class TLSkinSmoothEffectView extends TLAbsEffectView {
    public OnLayoutChangeListener layoutListener = null;

    public TLSkinSmoothEffectView(Context context) {
        this(context, null, 0);
    }

    public TLSkinSmoothEffectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TLSkinSmoothEffectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public OnLayoutChangeListener attachLayoutListener(View thumbView, float width) {
        // Drops any earlier listener first so that only the newest one is held.
        detachLayoutListener();
        layoutListener = new SkinSmoothLayoutListener(this, thumbView, width);
        return layoutListener;
    }

    /**
     * Only clears the field; a listener already registered on some view stays there until the
     * caller removes it.
     */
    public void detachLayoutListener() {
        if (layoutListener != null) {
            layoutListener = null;
        }
    }

    public OnLayoutChangeListener getLayoutChangeListener(){
        return layoutListener;
    }
}
