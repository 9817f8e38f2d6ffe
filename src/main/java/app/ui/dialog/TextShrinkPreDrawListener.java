/*
 * Pre-draw listener that shrinks a TextView's font until its text fits within maxLines. It then
 * reveals the view and unregisters itself.
 */
package app.ui.dialog;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

public class TextShrinkPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

    public final LeaveAppDialog owner;

    public final TextView textView;
    public final int maxLines;

    public TextShrinkPreDrawListener(LeaveAppDialog owner, TextView textView, int maxLines) {
        this.owner = owner;
        this.textView = textView;
        this.maxLines = maxLines;
    }

    @Override
    public boolean onPreDraw() {
        // Shrink the text step by step until it fits in maxLines
        if (textView.getWidth() > 0 && textView.getLineCount() > maxLines) {
            // Each pass cuts the size by 10% and lets the frame draw. The size change causes a new
            // layout, so the check runs again on the next pre-draw. Example: 20 px becomes 18,
            // then 16.2, until the line count is at most maxLines.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.9 * textView.getTextSize()));
            return true;
        } else if (textView.getWidth() == 0 && textView.getTextSize() > 0 && textView.getText().length() > 0) {
            return true;
        }

        textView.setVisibility(View.VISIBLE);
        textView.getViewTreeObserver().removeOnPreDrawListener(this);
        // The owner's fields are cleared only if they still point to this listener and view. A
        // newer attachPreDraw call keeps its own registration.
        if (LeaveAppDialog.getPreDrawListener(owner) == this && LeaveAppDialog.getTextTarget(owner) == textView) {
            LeaveAppDialog.setPreDrawListener(owner, null);
            LeaveAppDialog.setTextTarget(owner, null);
        }

        return true;
    }
}
