/*
 * Runs on the UI thread after PriceUpdateTask has written three-line price texts into the dialog's
 * left and right buttons. It loads two pixel sizes and starts fitLines, which takes the buttons
 * one index at a time. For each button it raises the line limit, registers a
 * TextFitPreDrawListener and requests layout; an exception skips to the next index. The completion
 * listener is called once the index passes the end. The static helpers let those listener classes
 * call applySpans and fitLines, and rescale the two sizes in place.
 */
package app.ui.dialog;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.widget.TextView;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;

import java.util.ArrayList;

public class PriceTextUpdater implements Runnable {
    /**
     * Pixel size for the first two price lines; rescaled in place by scalePerMonthSize.
     */
    public float perMonthSize;
    /**
     * Pixel size for the third line; rescaled in place by scaleMonthTextSize.
     */
    public float monthTextSize;
    public final PriceUpdateTask priceTask;

    public PriceTextUpdater(PriceUpdateTask priceTask) {
        this.priceTask = priceTask;
    }

    public static void callApplySpans(PriceTextUpdater updater, TextView textView, String priceText) {
        updater.applySpans(textView, priceText);
    }

    public static float scaleMonthTextSize(PriceTextUpdater updater, double factor) {
        // Stores and returns the product, computed in double and then narrowed: 30 px × 0.9 gives
        // 27.0.
        return updater.monthTextSize = (float) (updater.monthTextSize * factor);
    }

    @Override
    public void run() {
        ArrayList<TextView> textViews = new ArrayList();
        textViews.add(InterstitialTrialDialog.getLeftButton(this.priceTask.fragment));
        textViews.add(InterstitialTrialDialog.getRightButton(this.priceTask.fragment));
        this.perMonthSize = (float) App.getAppResources().getDimensionPixelSize(R.dimen.subscription_btn_per_month_price_size);
        this.monthTextSize = (float) App.getAppResources().getDimensionPixelSize(R.dimen.subscription_btn_month_text_size);
        // Starts at index 0 with a target of three lines, matching the three-line layout that
        // PriceUpdateTask writes.
        this.fitLines(textViews, 0, 3, new TextLayoutCompleteListener(this));
    }

    public static float scalePerMonthSize(PriceTextUpdater updater, double factor) {
        return updater.perMonthSize = (float) (updater.perMonthSize * factor);
    }

    public static void callFitLines(PriceTextUpdater updater, ArrayList views, int start, int maxLines, InterstitialTrialDialog.CompleteListener listener) {
        updater.fitLines(views, start, maxLines, listener);
    }

    public final void applySpans(TextView textView, String priceText) {
        String[] priceLines = priceText.split("\n");
        // Text that does not split into exactly three parts is left untouched. String.split drops
        // trailing empty parts, so "a\nb\nc\n" still counts as three.
        if (priceLines != null && priceLines.length == 3) {
            SpannableString style1 = new SpannableString(priceLines[0]);
            // The first two lines use the per-month size,
            // the last uses the month-text size.
            style1.setSpan(new AbsoluteSizeSpan((int) this.perMonthSize), 0, priceLines[0].length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            SpannableString style2 = new SpannableString(priceLines[1]);
            style2.setSpan(new AbsoluteSizeSpan((int) this.perMonthSize), 0, priceLines[1].length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            // Only the price line is bold.
            style2.setSpan(new StyleSpan(Typeface.BOLD), 0, priceLines[1].length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            SpannableString style3 = new SpannableString(priceLines[2]);
            // The float sizes are truncated to whole pixels, so 27.9 becomes 27.
            style3.setSpan(new AbsoluteSizeSpan((int) this.monthTextSize), 0, priceLines[2].length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            // The newlines removed by split are put back, and each span stays on its own part.
            textView.setText(TextUtils.concat(new CharSequence[]{style1, "\n", style2, "\n", style3}));
        }
    }

    public final void fitLines(ArrayList<TextView> views, int start, int maxLines, InterstitialTrialDialog.CompleteListener listener) {
        // Base case: once start passes the last index, or the list is empty, completion is
        // reported immediately.
        if (start >= views.size()) {
            listener.onComplete();
            return;
        }
        TextView view = views.get(start);
        TextFitPreDrawListener preDrawListener = new TextFitPreDrawListener(this, view, maxLines, views, start, listener);
        try {
            // Allows one line more than the target, so 4 for the call from run.
            view.setMaxLines(maxLines + 1);
            // Registered before requestLayout, so the listener is already in place for the pass
            // that the layout triggers.
            view.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
            view.requestLayout();
        } catch (Exception e) {
            // Skip this view and continue with the next one
            fitLines(views, start + 1, maxLines, listener);
        }
    }
}
