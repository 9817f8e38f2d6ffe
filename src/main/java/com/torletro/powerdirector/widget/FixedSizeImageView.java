package com.torletro.powerdirector.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * This class extends from an Image don't be requested layout due to changing image.
 */
public class FixedSizeImageView extends ImageView {

    public FixedSizeImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Every layout request is dropped, including those caused by changing the image.
     */
    @Override
    public void requestLayout() {

    }
}
