/*
 * Click listener that closes the given rewarded ad dialog with dismissAllowingStateLoss, so the
 * dismiss still goes through after the activity's state has been saved.
 */
package app.editor;

import android.view.View;

import app.ui.dialog.RewardedAdDialog;

public class DismissDialogListener implements View.OnClickListener {
    public final BaseActivity host;
    public final RewardedAdDialog dialog;

    public DismissDialogListener(BaseActivity host, RewardedAdDialog dialog) {
        this.host = host;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismissAllowingStateLoss();
    }
}
