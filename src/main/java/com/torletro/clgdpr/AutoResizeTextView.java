package com.torletro.clgdpr;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

import app.gdpr.TextSizeFitter;

/**
 * A text view that searches for a text size between the minimum and the size set by the caller,
 * judged by the SizeTester against the padded content area. The search runs again when the text,
 * size, typeface, caps or line limits change.
 */
public class AutoResizeTextView extends AppCompatTextView {
    public final RectF _availableSpaceRect;
    public final SizeTester _sizeTester;
    public int _availableWidth;
    public float _minTextSize;
    public float _maxTextSize;
    public float _spacingMult;
    public float _spacingAdd;
    public boolean _initialized;
    public int maxLines;
    public TextPaint textPaint;

    /**
     * interface that will be invoked after auto resizing this view
     */
    public interface OnTextSizeChangeListener {
        /**
         * This method will be invoked after the textSize of this view is changed.
         */
        public void onTextSizeChange();
    }

    public OnTextSizeChangeListener sizeChangeListener;

    public AutoResizeTextView(Context context) {
        this(context, null, android.R.attr.textViewStyle);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        _availableSpaceRect = new RectF();
        // keeps a line count set while the super constructor ran
        if (maxLines == 0) {
            maxLines = -1;
        }
        _spacingMult = 1.0f;
        _spacingAdd = 0.0f;
        // resizeText does nothing until this flag is set at the end. The super constructor can
        // call the overridden setters before _sizeTester exists.
        _initialized = false;

        // The lower bound is 4dp in pixels, for example 10 px at density 2.5.
        _minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        // The size from XML or the style becomes the upper bound of the search.
        _maxTextSize = getTextSize();
        textPaint = new TextPaint(getPaint());

        _sizeTester = new TextSizeFitter(this);

        _initialized = true;
    }

    @Override
    public void setTypeface(Typeface tf) {
        super.setTypeface(tf);
        resizeText();
    }

    @Override
    public void setAllCaps(boolean allCaps) {
        super.setAllCaps(allCaps);
        resizeText();
    }

    @Override
    public void setLineSpacing(float add, float mult) {
        super.setLineSpacing(add, mult);
        _spacingMult = mult;
        _spacingAdd = add;
    }

    @Override
    public int getMaxLines() {
        return maxLines;
    }

    /**
     * Set the max lines to this view.
     * After setting max line every text resize will adopt new max lines.
     *
     * @param maxlines
     *        the max lines number
     */
    @Override
    public void setMaxLines(int maxlines) {
        super.setMaxLines(maxlines);
        maxLines = maxlines;
        resizeText();
    }

    /**
     * Set the lines to this view.
     * After setting lines every text resize will adopt new lines.
     *
     * @param lines
     *        the lines number
     */
    @Override
    public void setLines(int lines) {
        super.setLines(lines);
        maxLines = lines;
        resizeText();
    }

    /**
     * Set the lower bound of the text size search and resize the text.
     *
     * @param minTextSize
     *        the minimum size for the text
     */
    public void setMinTextSize(float minTextSize) {
        _minTextSize = minTextSize;
        resizeText();
    }

    public void setOnTextSizeChangeListener(OnTextSizeChangeListener listener) {
        this.sizeChangeListener = listener;
    }

    @Override
    public void onTextChanged(final CharSequence text, final int start,
                                 final int before, final int after) {
        super.onTextChanged(text, start, before, after);
        resizeText();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw || h != oldh) {
            resizeText();
        }
    }

    @Override
    public void setTextSize(float size) {
        // Only the upper bound changes here. The size actually shown is the one the search picks.
        setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    @Override
    public void setTextSize(int unit, float size) {
        final Context c = getContext();
        final Resources r;

        // Falls back to system resources when no context is available for the unit conversion.
        if (c == null) r = Resources.getSystem();
        else r = c.getResources();

        _maxTextSize = TypedValue.applyDimension(unit, size, r.getDisplayMetrics());

        resizeText();
    }

    @Override
    public void setSingleLine() {
        super.setSingleLine();
        maxLines = 1;
        resizeText();
    }

    @Override
    public void setSingleLine(boolean singleLine) {
        super.setSingleLine(singleLine);
        if (singleLine)
            maxLines = 1;
        else
            maxLines = -1;
        resizeText();
    }

    /**
     * Returns the text size chosen by the last resize.
     */
    public float getResizedTextSize() {
        return resizedTextSize;
    }

    public float resizedTextSize;

    public final void resizeText() {
        if (!_initialized) return;

        // The search works on whole pixel sizes, so the fractional part of the minimum is dropped.
        final int startSize = (int) _minTextSize;
        final int heightLimit = getMeasuredHeight() - getCompoundPaddingBottom() - getCompoundPaddingTop();
        _availableWidth = getMeasuredWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        // Before the first measure the width is zero, so nothing is fitted. onSizeChanged runs the
        // search once the view has a size.
        if (_availableWidth <= 0) return;

        // A fresh copy of the paint keeps measurements in step with the current typeface and
        // flags.
        textPaint = new TextPaint(getPaint());
        // Left and top stay 0, so right and bottom are the content width and height.
        _availableSpaceRect.right = _availableWidth;
        _availableSpaceRect.bottom = heightLimit;

        fitText(startSize);
    }

    public final void fitText(int startSize) {
        resizedTextSize = searchTextSize(startSize, (int) _maxTextSize, _sizeTester, _availableSpaceRect);

        // Calling super skips this class's override, which would otherwise overwrite _maxTextSize
        // with the fitted size and start another resize.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, resizedTextSize);

        if (this.sizeChangeListener != null) this.sizeChangeListener.onTextSizeChange();
    }

    /**
     * Binary search over text sizes; the {@link SizeTester} decides how positive, negative and equal results are handled.
     *
     * @param start
     *        the minimum of size range
     * @param end
     *        the maximum of size range (exclusive)
     * @param sizeTester
     *        SizeTester
     * @param availableSpace
     *        the space the text has to fit in
     * @return the size found by the search
     */
    public final int searchTextSize(int start, int end, final SizeTester sizeTester, final RectF availableSpace) {
        // The upper bound is exclusive. For example, start 10 and end 40 tests sizes 10 to 39.
        end--;
        int lastBest = start;
        int mid = 0;

        while (start <= end) {
            // The unsigned shift halves the sum correctly even if start + end overflows int.
            mid = (start + end) >>> 1;
            final int midValCmp = sizeTester.measure(mid, availableSpace);
            if (midValCmp < 0) {
                lastBest = start;
                start = mid + 1;
            } else if (midValCmp > 0) {
                lastBest = mid - 1;
                end = mid - 1;
            } else {
                return mid;
            }
        }

        return lastBest;
    }

    /**
     * Measures the text at a given size against the available space.
     */
    public interface SizeTester {
        /**
         * @param measuredSize
         *        the current size of measuring text
         * @param availableSpace
         *        the restrict for the measured size
         * @return negative to try a larger size, positive to try a smaller size, zero to accept this size
         */
        int measure(int measuredSize, RectF availableSpace);
    }

}
