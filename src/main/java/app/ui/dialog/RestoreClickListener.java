/*
 * On click, reports R.id.btnRestore to the SubscriptionDialog's listener if one is set, then
 * dismisses the dialog.
 */
package app.ui.dialog;

import android.view.View;

import com.torletro.powerdirector.DRA140414_02.R;

public class RestoreClickListener implements View.OnClickListener {
        public final SubscriptionDialog dialog;

        public RestoreClickListener(SubscriptionDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            if (SubscriptionDialog.getClickListener(dialog) != null) {
                SubscriptionDialog.getClickListener(dialog).onClick(dialog.getDialog(), R.id.btnRestore);
            }
            // Dismissal happens even when no listener is set.
            dialog.getDialog().dismiss();
        }
    }
