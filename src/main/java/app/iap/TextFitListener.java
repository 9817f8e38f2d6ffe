/*
 * Pre-draw listener that fits a TextView's text within maxLines by shrinking it one step per pass
 * before drawing.
 */
package app.iap;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

public class TextFitListener implements ViewTreeObserver.OnPreDrawListener {
    public final TextView view;
    public final int maxLines;

    public TextFitListener(TextView view, int maxLines) {
        this.view = view;
        this.maxLines = maxLines;
    }

    // Shrinks the text until it fits in maxLines, then shows the view and stops listening.
    @Override
    public boolean onPreDraw() {
        // Each pass cuts the size by 10%, for example 20px to 18px to 16.2px. The new size forces
        // another layout and another pre-draw check.
        if (view.getWidth() > 0
                && view.getTextSize() > 0.01
                && view.getLineCount() > maxLines) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (view.getTextSize() * 0.9));
        }
        else if (!(view.getWidth() == 0  && view.getTextSize() > 0.9f && view.getText().length() > 0)) {
            view.setVisibility(View.VISIBLE);
            view.getViewTreeObserver().removeOnPreDrawListener(this);
        }

        return true;
    }
}
