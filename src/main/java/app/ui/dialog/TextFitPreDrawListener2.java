/*
 * Shrinks a TextView's text before each draw until it fits in maxLines. It then makes the view
 * visible and unregisters itself, from the view tree and from the owner's listener map.
 */
package app.ui.dialog;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

public class TextFitPreDrawListener2 implements ViewTreeObserver.OnPreDrawListener {

    private final TextView textView;
    private final ConfirmDialog owner;
    private final int maxLines;

    TextFitPreDrawListener2(ConfirmDialog owner, TextView tv, int maxLines) {
        this.owner = owner;
        this.textView = tv;
        this.maxLines = maxLines;
    }

    @Override
    public boolean onPreDraw() {
        if(textView.getWidth() > 0 && textView.getLineCount() > maxLines) {
            // Each pass cuts the size by 10% and lets the next pre-draw check again; for example
            // 20 px text goes to 18, then 16.2, then 14.58 px until the line count fits.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.9 * textView.getTextSize()));
        }
        else if (textView.getWidth() == 0 && textView.getTextSize() > 0 && textView.getText().length() > 0) {
            // Not laid out yet; check again on the next pass
        }
        else {
            // Either explicitly finished fit the text or being drawn with corner cases
            textView.setVisibility(View.VISIBLE);
            textView.getViewTreeObserver().removeOnPreDrawListener(this);
            if(ConfirmDialog.getPreDrawListeners(owner).containsKey(textView)) {
                ConfirmDialog.getPreDrawListeners(owner).remove(textView);
            }
        }
        // Returning true lets every frame draw, including the frames at intermediate sizes.
        return true;
    }

}
