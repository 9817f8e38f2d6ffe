package app.gdpr;

import android.annotation.TargetApi;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.method.TransformationMethod;

import com.torletro.clgdpr.AutoResizeTextView;

/**
 * Checks whether the text of an AutoResizeTextView fits the available space at a given size.
 */
public class TextSizeFitter implements AutoResizeTextView.SizeTester {
    public final AutoResizeTextView textView;
    public final RectF bounds; // cache this to avoid alloc

    public TextSizeFitter(AutoResizeTextView view) {
        textView = view;
        bounds = new RectF();
    }
    @Override
    @TargetApi(16)
    public int measure(int size, RectF availableSpace) {
        // Update the text paint object
        TextPaint paint = textView.textPaint;
        paint.setTextSize(size);
        TransformationMethod transformationMethod = textView.getTransformationMethod();
        String text;
        if (transformationMethod != null) {
            text = transformationMethod.getTransformation(textView.getText(), textView).toString();
        } else {
            text = textView.getText().toString();
        }
        // With one line there is no wrapping: height is the font spacing and width is the measured
        // text width.
        boolean singleLine = textView.getMaxLines() == 1;
        if (singleLine) {
            bounds.bottom = textView.textPaint.getFontSpacing();
            bounds.right = textView.textPaint.measureText(text);
        } else {
            StaticLayout layout = new StaticLayout(text, textView.textPaint,
                    textView._availableWidth, Layout.Alignment.ALIGN_NORMAL,
                    textView._spacingMult, textView._spacingAdd,
                    true);
            // Check that we have no more than the number of lines
            if (textView.getMaxLines() != -1 && layout.getLineCount() > textView.getMaxLines()) {
                // At the minimum size the text cannot shrink further, so it is cut and "..." is
                // appended, and the view's text changes. For example, with the last allowed line
                // ending at 40, 37 characters plus "..." remain.
                if (size == textView._minTextSize) {
                    int end = layout.getLineEnd(textView.getMaxLines() - 1);
                    // Only when the cut leaves room for "..." and text really goes past the last
                    // allowed line.
                    if( end > 3 && end < text.length()) {
                        CharSequence ellispsized = text.subSequence(0, end - 3) + "...";
                        textView.setText(ellispsized);
                    }
                }
                return 1;
            }
            bounds.bottom = layout.getHeight();
            // Width is the widest line. Starting at -1 lets any line win.
            int width = -1;
            for (int i = 0; i < layout.getLineCount(); i++) {
                if (width < layout.getLineRight(i) - layout.getLineLeft(i))
                    width = (int) layout.getLineRight(i) -
                            (int) layout.getLineLeft(i);
            }
            bounds.right = width;
        }
        // Anchors bounds at the origin so contains() compares the measured size with
        // availableSpace.
        bounds.offsetTo(0, 0);
        if (availableSpace.contains(bounds)) {
            // May be too small, don't worry we will find the best match
            return -1;
        } else {
            // Too big, need to reduce the font size
            return 1;
        }
    }
}
