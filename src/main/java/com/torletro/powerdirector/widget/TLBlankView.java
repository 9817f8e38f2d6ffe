/*
 * Concrete TLScalableView with no behaviour of its own; its width comes entirely from the
 * inherited broker-driven updateWidth.
 */
package com.torletro.powerdirector.widget;

import android.content.Context;
import android.util.AttributeSet;

public class TLBlankView extends TLScalableView {
    public TLBlankView(Context context) {
        this(context, null, 0);
    }

    public TLBlankView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TLBlankView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
