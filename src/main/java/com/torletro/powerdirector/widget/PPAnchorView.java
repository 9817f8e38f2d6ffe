/*
 * A RelativeLayout with no behaviour of its own; ProducePanelView finds direct children of this
 * type and sets their width to its content width.
 */
package com.torletro.powerdirector.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class PPAnchorView extends RelativeLayout {

    public PPAnchorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PPAnchorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PPAnchorView(Context context) {
        this(context, null);
    }

}
