/*
 * Confirm handler for a ReverseDialog: it calls ReverseDialog.notifyApply first and dismisses the
 * dialog only after that.
 */
package app.ui.dialog;

import android.view.View;

public class ConfirmDismissClickListener implements View.OnClickListener {
    public final ReverseDialog dialog;

    public ConfirmDismissClickListener(final ReverseDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        ReverseDialog.notifyApply(dialog);
        dialog.dismiss();
    }
}
