/*
 * Runs on the UI thread to append a message to the UpgradeDialog's OK button label, then scales
 * the button texts. It reaches the dialog through MessageCallback and registers
 * MatchWidthLayoutListener so that the OK and subscribe texts get equal widths once the new text
 * is laid out.
 */
package app.ui.dialog;

import android.view.View;
import android.widget.TextView;

import app.iap.TextFitUtil;
import com.torletro.powerdirector.DRA140414_02.R;

public class UpdateTextRunnable implements Runnable {
        public final String message;
        public final MessageCallback owner;

        public UpdateTextRunnable(MessageCallback owner, String message) {
            this.owner = owner;
            this.message = message;
        }

        @Override
        public void run() {
            if (this.owner.owner.okButtonText != null) {
                if (this.owner.owner.okButtonText.getViewTreeObserver().isAlive()) {
                    // Registered before setText, so the layout pass that the text change triggers
                    // is observed.
                    this.owner.owner.okButtonText.getViewTreeObserver().addOnGlobalLayoutListener(new MatchWidthLayoutListener(this));
                }
                // The label is the IAP_Upgrade_btn_OK string followed by the message, such as "
                // (abc)", or by an empty string after an error.
                this.owner.owner.okButtonText.setText(this.owner.owner.getString(R.string.IAP_Upgrade_btn_OK) + this.message);
            }
            // If either button text is missing or not visible, only the case with a visible
            // money-back icon scales, by 0.8 each. Otherwise both texts scale by 0.7, for example
            // 20px to 14px.
            if (this.owner.owner.okButtonText == null || this.owner.owner.okButtonText.getVisibility() != View.VISIBLE || this.owner.owner.subscribeText == null || this.owner.owner.subscribeText.getVisibility() != View.VISIBLE) {
                View moneyBackIcon = this.owner.owner.moneyBackIcon;
                if (moneyBackIcon != null && moneyBackIcon.getVisibility() == View.VISIBLE) {
                    TextView okButtonText = this.owner.owner.okButtonText;
                    if (okButtonText != null) {
                        TextFitUtil.scaleTextSize(okButtonText, 0.8F);
                    }
                    TextView subscribeText = this.owner.owner.subscribeText;
                    if (subscribeText != null) {
                        TextFitUtil.scaleTextSize(subscribeText, 0.8F);
                    }
                }
                // This early return skips the 0.7 scaling below.
                return;
            }
            TextFitUtil.scaleTextSize(this.owner.owner.okButtonText, 0.7F);
            TextFitUtil.scaleTextSize(this.owner.owner.subscribeText, 0.7F);
        }
    }
