/*
 * Pre-draw listener that shrinks a TextView of an AdProgressDialog until its text fits within
 * maxLines, then makes the view visible and unregisters itself.
 */
package app.ui.dialog;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

public class ShrinkTextPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
        public final int maxLines;
        public final AdProgressDialog owner;
        public final TextView view;

        public ShrinkTextPreDrawListener(AdProgressDialog owner, TextView view, int maxLines) {
            this.owner = owner;
            this.view = view;
            this.maxLines = maxLines;
        }

        @Override
        public boolean onPreDraw() {
            // Shrinks by 10% per pre-draw while laid out and over maxLines, for example 20px to 18
            // to 16.2. The unit is pixels.
            if (this.view.getWidth() > 0 && this.view.getLineCount() > this.maxLines) {
                // The listener returns true, so this frame still draws, and the next pre-draw
                // checks the new line count.
                this.view.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (((double) this.view.getTextSize()) * 0.9d));
            } else if (this.view.getWidth() != 0 || !(this.view.getTextSize() > 0.0F) || this.view.getText().length() <= 0) {
                this.view.setVisibility(View.VISIBLE);
                this.view.getViewTreeObserver().removeOnPreDrawListener(this);
                // Clears the dialog's tracked listener and view only if they still refer to this
                // listener and view, so a newer registration is not erased.
                if (AdProgressDialog.getPreDrawListener(owner) == this && AdProgressDialog.getPromoTextView(owner) == this.view) {
                    AdProgressDialog.setPreDrawListener(owner, null);
                    AdProgressDialog.setPromoTextView(owner, null);
                }
            }
            return true;
        }
    }
