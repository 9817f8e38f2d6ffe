/*
 * Effect view that mirrors its pressed and selected states onto a twin view. The twin is held
 * through a weak reference, so this link does not keep it in memory.
 */
package com.torletro.powerdirector.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.lang.ref.WeakReference;

public class TLTxEffectView extends TLAbsEffectView {
    /**
     * Stays null until setTwin is called; get() returns null once the twin has been collected, and
     * both setters then skip mirroring.
     */
    public WeakReference<TLTxEffectView> twinRef = null;

    public TLTxEffectView(Context context) {
        this(context, null, 0);
    }

    public TLTxEffectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TLTxEffectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TLTxEffectView getTwin() {
        return twinRef == null ? null : twinRef.get();
    }

    private TLTxEffectView getTwinView() {
        return twinRef == null ? null : twinRef.get();
    }

    /**
     * The link goes one way only, so each view needs setTwin for changes to mirror in both
     * directions.
     */
    public void setTwin(TLTxEffectView twinView) {
        this.twinRef = new WeakReference<>(twinView);
    }

    /**
     * Calls the base setter directly instead of this class's override, so the twin does not mirror
     * the change back and no endless back-and-forth begins.
     */
    private void setPressedInternal(boolean pressed) {
        super.setPressed(pressed);
        if (pressed) {
            bringToFront();
            ((View)getParent()).invalidate();
        }
    }

    private void setSelectedInternal(boolean selected) {
        super.setSelected(selected);
    }

    @Override
    public void setPressed(boolean pressed) {
        // The base class brings this view to the front on press, and setPressedInternal does the
        // same for the twin.
        super.setPressed(pressed);
        TLTxEffectView twinView = getTwinView();
        if (twinView == null) {
            return;
        }
        twinView.setPressedInternal(pressed);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        TLTxEffectView twinView = getTwinView();
        if (twinView == null) {
            return;
        }
        twinView.setSelectedInternal(selected);
    }
}
