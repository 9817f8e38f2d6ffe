/*
 * Pre-draw step of PriceTextUpdater's fitting loop for one TextView. While the laid-out text wraps
 * to more than maxLines, it shrinks both stored text sizes by 10% and reapplies the spans, so the
 * next pre-draw checks again. Once the text fits, it unregisters itself and continues fitting with
 * the next attempt.
 */
package app.ui.dialog;

import android.view.ViewTreeObserver;
import android.widget.TextView;

import java.util.ArrayList;

public class TextFitPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

    public final PriceTextUpdater owner;
    public final TextView textView;
    public final int maxLines;
    public final ArrayList lines;
    public final int attempt;
    public final InterstitialTrialDialog.CompleteListener callback;

    public TextFitPreDrawListener(PriceTextUpdater owner, TextView textView, int maxLines, ArrayList lines, int attempt, InterstitialTrialDialog.CompleteListener callback) {
        this.owner = owner;
        this.textView = textView;
        this.maxLines = maxLines;
        this.lines = lines;
        this.attempt = attempt;
        this.callback = callback;
    }

    @Override
    public boolean onPreDraw() {
        if (textView.getWidth() > 0 && textView.getLineCount() > maxLines) {
            PriceTextUpdater.scalePerMonthSize(owner, 0.9);
            PriceTextUpdater.scaleMonthTextSize(owner, 0.9);
            PriceTextUpdater.callApplySpans(owner, textView, textView.getText().toString());
        } else if (textView.getWidth() != 0 || textView.getText().length() <= 0) {
            textView.getViewTreeObserver().removeOnPreDrawListener(this);
            PriceTextUpdater.callFitLines(owner, lines, attempt + 1, maxLines, callback);
        }
        // Returning true lets every frame draw, including an oversized one before it shrinks.
        return true;
    }
}
