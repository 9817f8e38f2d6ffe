/*
 * Row that holds clip thumbnail child views and stores, without using them itself, four
 * microsecond timestamps and an extraction status for callers to read and write. Children are
 * added with addClipView and all removed with clearClipViews. setBackgroundTileRepeat sets a
 * background that repeats horizontally when the drawable is a bitmap.
 */
package com.torletro.powerdirector.widget;

import android.content.Context;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class TLClipThumbnailHostView extends LinearLayout {
    /**
     * The status is only stored here; every change between these values is made by callers through
     * setStatus.
     */
    public enum ThumbnailStatus {EMPTY, EXTRACTING, EXTRACTED}
    public ThumbnailStatus status = ThumbnailStatus.EMPTY;
    public long beginTimeUs;
    public long endTimeUs;
    public long inTimeUs;
    public long outTimeUs;
    public View placeholderView = null;

    public TLClipThumbnailHostView(Context context) {
        this(context, null, 0);
    }

    public TLClipThumbnailHostView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TLClipThumbnailHostView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addClipView(View v) {
        addView(v);
    }

    public void clearClipViews() {
        // Remove from the end so the remaining indices stay valid.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            removeView(getChildAt(i));
        }
    }

    public long getBeginTimeUs() {
        return beginTimeUs;
    }

    public void setBeginTimeUs(long beginTimeUs) { this.beginTimeUs = beginTimeUs; }

    public long getEndTimeUs() {
        return endTimeUs;
    }

    public void setEndTimeUs(long endTimeUs) { this.endTimeUs = endTimeUs; }

    public long getInTimeUs() {
        return inTimeUs;
    }

    public void setInTimeUs(long inTimeUs) { this.inTimeUs = inTimeUs; }

    public long getOutTimeUs() {
        return outTimeUs;
    }

    public void setOutTimeUs(long outTimeUs) { this.outTimeUs = outTimeUs; }

    public ThumbnailStatus getStatus() { return status; }

    public void setStatus(ThumbnailStatus status) { this.status = status; }

    public void setBackgroundTileRepeat(Drawable background) {
        // Only a BitmapDrawable is switched to horizontal repeat; any other drawable is set as the
        // background unchanged.
        if (background instanceof BitmapDrawable) {
            ((BitmapDrawable) background).setTileModeX(Shader.TileMode.REPEAT);
        }
        super.setBackground(background);
    }
}
