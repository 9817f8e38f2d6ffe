/*
 * Relative layout whose selected state follows toggle callbacks, so any setSelected call on it has
 * no effect.
 */
package com.torletro.powerdirector.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import app.ui.dialog.OnToggleListener;

/**
 * Ignores ordinary setSelected() calls; the selected state is changed only through onToggle().
 */
public class ForceSelectionRelativeLayout extends RelativeLayout implements OnToggleListener {

    public ForceSelectionRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Declared final so subclasses cannot restore normal selection handling.
     */
    @Override
    public final void setSelected(boolean selected) {
    }

    @Override
    public void onToggle(boolean selected) {
        // Calling the superclass directly bypasses the no-op override above.
        super.setSelected(selected);
    }

    public ForceSelectionRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ForceSelectionRelativeLayout(Context context) {
        super(context);
    }
}
