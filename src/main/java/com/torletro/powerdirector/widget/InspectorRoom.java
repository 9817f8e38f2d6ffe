/*
 * Relative layout with no behavior of its own. Its constructors only pass their arguments to the
 * matching RelativeLayout constructors, so it can be built in code or inflated from XML.
 */
package com.torletro.powerdirector.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class InspectorRoom extends RelativeLayout {
    public InspectorRoom(Context context) {
        super(context);
    }

    public InspectorRoom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InspectorRoom(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
