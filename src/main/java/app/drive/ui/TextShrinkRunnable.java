/*
 * Shrinks a text view until it fits on one line. Each pass scales the size to 90% and posts a
 * ShrinkRetryRunnable, which starts the next pass through the owner. A view with zero width, or
 * one that already fits, is shown and the optional finish action runs.
 */
package app.drive.ui;

import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

public class TextShrinkRunnable implements Runnable {

    public final LibraryPanel owner;
    public final TextView textView;
    public final Runnable onFinish;

    public TextShrinkRunnable(final LibraryPanel owner, final TextView textView, final Runnable onFinish) {
        this.owner = owner;
        this.textView = textView;
        this.onFinish = onFinish;
    }

    @Override
    public void run () {
        final float originzalSize = this.textView.getTextSize();
        // Example: 20px becomes 18px, then 16.2px on the next pass.
        final float size = originzalSize*0.9f;

        // Shrink by 10% and retry while the text still wraps onto several lines
        if (this.textView.getWidth() > 0 && this.textView.getLineCount() > 1) {

            // Pixel units match getTextSize, which returns pixels.
            this.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

            this.textView.post(new ShrinkRetryRunnable(this));

        }else {
            this.textView.setVisibility(View.VISIBLE);
            if (null != this.onFinish) {
                this.onFinish.run();
            }
        }

    }
}
