/*
 * Builds a two-line subscription label and sets it on the given TextView. The first line is the
 * title in bold at textSize. The second line is the price in bold at textSize, followed by the
 * per-month string at 90% of that size. As a Runnable, it can be posted so the view is updated on
 * the UI thread.
 */
package app.ui.dialog;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.widget.TextView;

import com.torletro.powerdirector.DRA140414_02.R;

public class SubscribeTextRunnable implements Runnable {
    public final PriceUpdateTask owner;
    public final String title;
    public final float textSize;
    public final String price;
    public final TextView view;


    public SubscribeTextRunnable(PriceUpdateTask owner, String title, float textSize, String price, TextView view) {
        this.owner = owner;
        this.title = title;
        this.textSize = textSize;
        this.price = price;
        this.view = view;
    }

    @Override
    public void run() {
        SpannableString s1 = new SpannableString(title);
        // AbsoluteSizeSpan takes whole pixels, so textSize is truncated; 42.7 becomes 42.
        s1.setSpan(new AbsoluteSizeSpan((int) textSize), 0, title.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        s1.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, title.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        SpannableString s2 = new SpannableString(price);
        s2.setSpan(new AbsoluteSizeSpan((int) textSize), 0, price.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        s2.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, price.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        SpannableString s3 = new SpannableString(owner.fragment.getString(R.string.subscribe_month));
        // With textSize 40 the month suffix gets (int)(40*0.9) = 36 pixels and stays regular
        // weight.
        s3.setSpan(new AbsoluteSizeSpan((int) (textSize * 0.9)), 0, s3.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        // concat keeps each part's spans, and the newline places the price and suffix on the
        // second line.
        CharSequence text = TextUtils.concat(s1, "\n", s2, s3);

        view.setText(text);
    }
}
