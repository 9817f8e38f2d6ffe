/*
 * Decides whether an AutoResizeTextView's text fits at a candidate size by measuring it with the
 * view's own paint, available width and line spacing. Single-line text is measured directly.
 * Otherwise a StaticLayout wraps it, and its line count, height and widest line are checked
 * against availableSpace.
 */
package app.ui.dialog;

import android.annotation.TargetApi;
import android.graphics.RectF;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;

import com.torletro.clgdpr.AutoResizeTextView;

/**
 * Implementation of the {@link AutoResizeTextView.SizeTester} interface. Tells whether the text of an
 * {@link AutoResizeTextView} at a given size fits in the available space (-1) or not (1).
 */
public class TextFitMeasurer implements AutoResizeTextView.SizeTester
{

    public final RectF bounds;
    public final AutoResizeTextView textView;

    public TextFitMeasurer(AutoResizeTextView textView)
    {
        this.textView = textView;
        bounds = new RectF();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public int measure(final int suggestedSize, final RectF availableSpace)
    {
        // With no paint nothing can be measured, so the size is reported as fitting.
        if (textView.textPaint == null)
            return -1;
        // This changes the view's shared paint, which keeps the last tested size after the call.
        textView.textPaint.setTextSize(suggestedSize);
        final String text = textView.getText().toString();
        boolean singleline = textView.getMaxLines() == 1;
        if (singleline)
        {
            bounds.bottom = textView.textPaint.getFontSpacing();
            bounds.right = textView.textPaint.measureText(text);
        }
        else
        {
            final StaticLayout layout =
                    new StaticLayout(text, textView.textPaint, textView._availableWidth,
                            Layout.Alignment.ALIGN_NORMAL, textView._spacingMult,
                            textView._spacingAdd, true);

            // A max of -1 means no line limit here; otherwise too many wrapped lines fail early,
            // before any size check.
            if (textView.getMaxLines() != -1 && layout.getLineCount() > textView.getMaxLines())
                return 1;

            bounds.bottom = layout.getHeight();
            int maxWidth = -1;
            // Each line's ends are cut to int before subtracting, so the stored width can differ
            // by a pixel from the float width.
            for (int lineIndex = 0; lineIndex < layout.getLineCount(); lineIndex++)
                if (maxWidth < layout.getLineRight(lineIndex) - layout.getLineLeft(lineIndex))
                    maxWidth = (int) layout.getLineRight(lineIndex) - (int) layout.getLineLeft(lineIndex);
            bounds.right = maxWidth;
        }

        // Moves the box to the origin so contains() checks its size against availableSpace from
        // the top-left corner.
        bounds.offsetTo(0, 0);

        if (availableSpace.contains(bounds))
            return -1;
        return 1;
    }
}
