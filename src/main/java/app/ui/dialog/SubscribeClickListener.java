/*
 * On click, forwards upgradeRequestCode to the SubscriptionDialog's listener if one is set, logs a
 * subscribe-button analytics event with the dialog's source, then dismisses the dialog.
 */
package app.ui.dialog;

import android.view.View;

import app.iap.FlurryAnalytics;

public class SubscribeClickListener implements View.OnClickListener {
        public final SubscriptionDialog dialog;

        public SubscribeClickListener(SubscriptionDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            if (SubscriptionDialog.getClickListener(dialog) != null) {
                SubscriptionDialog.getClickListener(dialog).onClick(dialog.getDialog(), SubscriptionDialog.upgradeRequestCode);
            }
            FlurryAnalytics.logSubscriptionDialog("SubscriptionDialogFragment", "click_subscribe_btn", SubscriptionDialog.getSource(dialog));
            // Dismissal comes last, after the listener and the log have used the dialog, and it
            // happens even when no listener is set.
            dialog.getDialog().dismiss();
        }
    }
