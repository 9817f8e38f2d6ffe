/*
 * Pre-draw listener that shrinks a text view by 10% per pass until its text fits in maxLines, then
 * shows the view and unregisters itself. Each onPreDraw shrinks at most once: 20px text over its
 * line limit becomes 18px, then 16.2px on the next pass. An unmeasured view with non-empty text is
 * left alone until it has a width. On finishing, it clears the layout's stored listener and CTA
 * view only if they still refer to this listener and this text view. Every branch returns true, so
 * drawing is never cancelled.
 */
package app.ui.dialog;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.torletro.powerdirector.widget.NativeAdLayout;

public class AutoShrinkTextListener implements ViewTreeObserver.OnPreDrawListener {
    public final NativeAdLayout layout;
    public final TextView text;
    public final int maxLines;

    public AutoShrinkTextListener(NativeAdLayout layout, TextView text, int maxLines) {
        this.layout = layout;
        this.text = text;
        this.maxLines = maxLines;
    }

    @Override
    public boolean onPreDraw() {
        if (text.getWidth() > 0 && text.getLineCount() > maxLines) {
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (text.getTextSize() * 0.9));
        } else if (text.getWidth() == 0 && text.getTextSize() > 0 && text.getText().length() > 0) {
            return true; // Wait until the text view has been measured
        } else {
            text.setVisibility(View.VISIBLE);
            text.getViewTreeObserver().removeOnPreDrawListener(this);
            if (NativeAdLayout.getPreDrawListener(layout) == this && NativeAdLayout.getCtaView(layout) == text) {
                NativeAdLayout.setPreDrawListener(layout, null);
                NativeAdLayout.setCtaView(layout, null);
            }
        }
        return true;
    }
}
