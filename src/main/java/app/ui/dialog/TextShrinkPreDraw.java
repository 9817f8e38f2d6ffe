package app.ui.dialog;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

/**
 * Implementation of the {@link ViewTreeObserver.OnPreDrawListener} used by the {@link RewardedAdDialog}. Shrinks the text of a
 * {@link TextView} by 10% per pass until it fits in the given number of lines, then shows the view.
 */
public class TextShrinkPreDraw implements ViewTreeObserver.OnPreDrawListener
{
    public final RewardedAdDialog parent;
    public final TextView textView;
    public final int maxLines;

    public TextShrinkPreDraw(RewardedAdDialog parent, TextView textView, int maxLines)
    {
        this.parent = parent;
        this.textView = textView;
        this.maxLines = maxLines;
    }

    @Override
    public boolean onPreDraw()
    {
        // With zero width, non-empty text and a positive size, neither branch runs and a later
        // pass waits for layout.
        if (textView.getWidth() > 0 && textView.getLineCount() > maxLines)
        {
            // the text is laid out but takes more lines than allowed,
            // so shrink it down by 10% and check again.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (textView.getTextSize() * 0.9));
        }
        else if (textView.getWidth() != 0 || (!(textView.getTextSize() > 0.0f) || textView.getText().length() <= 0))
        {
            // the text now fits the number of lines, so show the text.
            textView.setVisibility(View.VISIBLE);
            // Removed on the first pass that fits, so later text changes are not shrunk again.
            textView.getViewTreeObserver().removeOnPreDrawListener(this);
            // Only clears the parent's references while they still point at this listener and
            // view.
            if (RewardedAdDialog.getPreDrawListener(parent) == this && RewardedAdDialog.getPreDrawView(parent) == textView)
            {
                // clear the parent's references to this listener and its view.
                RewardedAdDialog.setPreDrawListener(parent, null);
                RewardedAdDialog.setPreDrawView(parent, null);
            }
        }
        // Always true, so each frame is drawn even while the text is still shrinking.
        return true;
    }
}
