/*
 * Closes the leave-app dialog on click. It allows state loss, so dismissal still works after the
 * host has saved its state.
 */
package app.ui.dialog;

import android.view.View;

public class SecondaryDismissListener implements View.OnClickListener {
    public final LeaveAppDialog dialog;

    public SecondaryDismissListener(LeaveAppDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismissAllowingStateLoss();
    }
}
