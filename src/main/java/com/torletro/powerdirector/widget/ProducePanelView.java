/*
 * A panel whose outer width is set by its scroller. setInitWidth stores that width minus
 * horizontal padding as contentWidth, writes the outer width into the layout params, and gives
 * every direct PPAnchorView child the content width.
 */
package com.torletro.powerdirector.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class ProducePanelView extends RelativeLayout {
    public static final String TAG = ProducePanelView.class.getSimpleName();
    // from setInitWidth()
    public int contentWidth = 0;

    public ProducePanelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ProducePanelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProducePanelView(Context context) {
        this(context, null);
    }

    /**
     * Only direct children are checked; each anchor's layout params width becomes contentWidth, so
     * the anchors match the space inside the padding.
     */
    public final void setAnchorWidths(int contentWidth) {
        int childCnt = getChildCount();
        for (int i = 0; i < childCnt; i++) {
            View v = getChildAt(i);
            if (!(v instanceof PPAnchorView))
                continue;
            ViewGroup.LayoutParams params = v.getLayoutParams();
            params.width = contentWidth;
            v.requestLayout();
        }
    }

    public final void onPanelWidthChanged(int newWidth) {
    }

    public final void applyWidth(int panelWidth) {
        // Needs layout params to be set already, as they are once the panel is in a parent.
        ViewGroup.LayoutParams targetParam = getLayoutParams();
        targetParam.width = panelWidth;
        requestLayout();
        setAnchorWidths(contentWidth);
    }

    public int getPanelFixedWidth() { return contentWidth + getPaddingLeft() + getPaddingRight(); }

    public void setInitWidth(int panelWidth) {
        Log.v(TAG, "setInitWidth: " + panelWidth);
        // Example: 300 with 10 px padding on each side gives 280, and getPanelFixedWidth adds the
        // padding back to return 300 while the padding is unchanged.
        contentWidth = panelWidth - getPaddingLeft() - getPaddingRight();
        applyWidth(panelWidth);
        onPanelWidthChanged(panelWidth);
    }

}
