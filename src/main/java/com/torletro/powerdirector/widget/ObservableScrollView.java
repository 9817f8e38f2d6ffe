/*
 * A ScrollView that forwards every scroll change to one optional listener, set through
 * setScrollViewListener.
 */
package com.torletro.powerdirector.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import app.ui.dialog.ScrollChangeListener;

public class ObservableScrollView extends ScrollView {

    public ScrollChangeListener scrollListener = null;

    public ObservableScrollView(Context context) {
        super(context);
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Runs after the base class has handled the change, and passes this view with the new and
        // old horizontal and vertical offsets.
        if (scrollListener != null) scrollListener.onScrollChanged(this, l, t, oldl, oldt);
    }

    public void setScrollViewListener(ScrollChangeListener listener){
        scrollListener = listener;
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
