/*
 * Effect view for the timeline that adds nothing to the base class beyond the
 * bring-to-front-on-press behaviour it inherits.
 */
package com.torletro.powerdirector.widget;

import android.content.Context;
import android.util.AttributeSet;

public class TLStabilizeEffectView extends TLAbsEffectView {
    public TLStabilizeEffectView(Context context) {
        this(context, null, 0);
    }

    public TLStabilizeEffectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TLStabilizeEffectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
