/*
 * On click, forwards subscribeRequestCode to the SubscriptionDialog's listener if one is set, logs
 * a perpetual-button analytics event with the dialog's source, then dismisses the dialog.
 */
package app.ui.dialog;

import android.view.View;

import app.iap.FlurryAnalytics;

public class PerpetualClickListener implements View.OnClickListener {
        public final SubscriptionDialog dialog;

        public PerpetualClickListener(SubscriptionDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            if (SubscriptionDialog.getClickListener(dialog) != null) {
                SubscriptionDialog.getClickListener(dialog).onClick(dialog.getDialog(), SubscriptionDialog.subscribeRequestCode);
            }
            FlurryAnalytics.logSubscriptionDialog("SubscriptionDialogFragment", "click_perpetual_btn", SubscriptionDialog.getSource(dialog));
            // Dismissal comes last, after the listener and the log have used the dialog, and it
            // happens even when no listener is set.
            dialog.getDialog().dismiss();
        }
    }
