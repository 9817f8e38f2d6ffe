/*
 * After a layout pass, gives the OK button text and the subscribe text of the UpgradeDialog the
 * same width. It reaches the dialog through UpdateTextRunnable and MessageCallback, then
 * unregisters itself.
 */
package app.ui.dialog;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

public class MatchWidthLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        public final UpdateTextRunnable owner;

        public MatchWidthLayoutListener(UpdateTextRunnable owner) {
            this.owner = owner;
        }

        @Override
        public void onGlobalLayout() {
            TextView secondText = this.owner.owner.owner.subscribeText;
            // Acts only when subscribeText exists and is visible. The narrower view takes the
            // wider one's width, so 120 and 90 pixels become 120 and 120.
            if (secondText != null && secondText.getVisibility() == View.VISIBLE) {
                if (this.owner.owner.owner.okButtonText.getWidth() >= this.owner.owner.owner.subscribeText.getWidth()) {
                    this.owner.owner.owner.subscribeText.setWidth(this.owner.owner.owner.okButtonText.getWidth());
                } else {
                    this.owner.owner.owner.okButtonText.setWidth(this.owner.owner.owner.subscribeText.getWidth());
                }
            }
            // Removed on the first layout pass in every case, so widths are matched once per
            // registration.
            this.owner.owner.owner.okButtonText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }
