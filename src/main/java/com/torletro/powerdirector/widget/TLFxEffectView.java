/*
 * Effect view that holds one layout-change listener built from a thumbnail view and an inset, and
 * hands it back for the caller to register.
 */
package com.torletro.powerdirector.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import app.ui.dialog.FxEffectLayoutListener;

public class TLFxEffectView extends TLAbsEffectView {
    public OnLayoutChangeListener layoutListener = null;

    public TLFxEffectView(Context context) {
        this(context, null, 0);
    }

    public TLFxEffectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TLFxEffectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public OnLayoutChangeListener attachLayoutListener(View thumbView, float fxInset) {
        // Drops any earlier listener first so that only the newest one is held; dropping it here
        // only clears the field, so a caller that registered the listener on a view must remove it
        // there.
        detachLayoutListener();
        layoutListener = new FxEffectLayoutListener(this, thumbView, fxInset);
        return layoutListener;
    }

    public void detachLayoutListener() {
        if (layoutListener != null) {
            layoutListener = null;
        }
    }

    public OnLayoutChangeListener getLayoutChangeListener(){
        return layoutListener;
    }
}
