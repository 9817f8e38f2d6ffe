/*
 * A horizontal scroller that gives every ProducePanelView inside it, at any depth, the same width
 * derived from its own width. The width comes from numberOfVisiblePanels, read from a styled
 * attribute, or from the panel count when that is 0. Panels are resized when the scroller grows
 * wider or when the count is changed.
 */
package com.torletro.powerdirector.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import app.editor.ResourceStyleables;

import java.util.ArrayList;
import java.util.List;

public class ProducePanelScrollView extends HorizontalScrollView {
    public static final String TAG = ProducePanelScrollView.class.getSimpleName();
    public int numberOfVisiblePanels = 0;

    public ProducePanelScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Reads index 0 of the ProducePanelScrollView styleable as an integer, which stays 0 when
        // no value is given.
        final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, ResourceStyleables.ProducePanelScrollView, defStyle, 0);
        numberOfVisiblePanels = a.getInteger(0, 0); // default as 0
        a.recycle();
    }

    public ProducePanelScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProducePanelScrollView(Context context) {
        this(context, null);
    }

    /**
     * Depth-first in child order; it does not look inside a ProducePanelView, so panels nested in
     * panels are not returned.
     */
    public final List<ProducePanelView> findPanels(ViewGroup viewGroup) {
        List<ProducePanelView> list = new ArrayList<>();
        int childCount = viewGroup.getChildCount();
        for (int index = 0; index < childCount; ++index) {
            View child = viewGroup.getChildAt(index);
            if (child instanceof ProducePanelView) {
                list.add((ProducePanelView) child);
            } else if (child instanceof ViewGroup) {
                list.addAll(findPanels((ViewGroup) child));
            }
        }
        return list;
    }

    public final int computePanelWidth(int parentWidth) {
        // With more than 4 visible panels, fit 4 panels at 95% of the width
        int panelWidth;
        List<ProducePanelView> panelViews = findPanels(this);
        int actualPanels = panelViews.size();
        // Example with parentWidth 1000: 3 visible panels give 333, and 0 visible panels with 2
        // panels found give 500.
        panelWidth = parentWidth / ((numberOfVisiblePanels > 0) ? numberOfVisiblePanels : actualPanels);
        // Above 4, e.g. 6 visible panels with parentWidth 1000: 1000 / 4 = 250, then 250 * 95 /
        // 100 = 237 in integer math.
        if (numberOfVisiblePanels > 4) {
            panelWidth = parentWidth / 4 * 95 / 100;
        }
        return panelWidth;
    }

    public final void adjustChildrenPanels(int parentWidth) {
        Log.v(TAG, "adjustChildrenPanels: " + parentWidth);
        List<ProducePanelView> panelViews = findPanels(this);
        int cnt = panelViews.size();
        // With no panels, nothing is resized.
        if (cnt > 0) {
            int panelWidth = computePanelWidth(parentWidth);
            for (ProducePanelView panelView : panelViews) {
                panelView.setInitWidth(panelWidth);
            }
        }
    }

    /**
     * Sets the width of the panel at the given index.
     */
    public void adjustChildrenPanel(int parentWidth, int targetIndex) {
        Log.v(TAG, "adjustChildrenPanel width: " + parentWidth + " index:" + targetIndex);
        List<ProducePanelView> panelViews = findPanels(this);
        // An index past the last panel is ignored.
        if (targetIndex < panelViews.size()) {
            int panelWidth = computePanelWidth(parentWidth);
            panelViews.get(targetIndex).setInitWidth(panelWidth);
        }
    }

    public int getNumberOfVisiblePanels() {
        return numberOfVisiblePanels;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > oldw) {
            // Only when the view gets wider
            adjustChildrenPanels(w);
        }
    }

    public void setNumberOfVisiblePanels(int visiblePanels) {
        this.numberOfVisiblePanels = visiblePanels;
        // Uses the current width; before the first layout that is 0, so panels get width 0 until
        // onSizeChanged reports a larger width.
        adjustChildrenPanels(getWidth());
        requestLayout();
    }

}
