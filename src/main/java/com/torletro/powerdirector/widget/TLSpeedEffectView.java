/*
 * Effect view for the timeline that adds nothing to the base class; it comes to the front when
 * pressed, as every TLAbsEffectView does.
 */
package com.torletro.powerdirector.widget;

import android.content.Context;
import android.util.AttributeSet;

public class TLSpeedEffectView extends TLAbsEffectView {
    public TLSpeedEffectView(Context context) {
        this(context, null, 0);
    }

    public TLSpeedEffectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TLSpeedEffectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
