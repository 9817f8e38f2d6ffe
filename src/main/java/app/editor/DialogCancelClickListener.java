/*
 * Click handler for a rewarded-ad dialog button. It dismisses the dialog first, allowing state
 * loss, and only then runs the optional onConfirm action.
 */
package app.editor;

import android.view.View;

import app.ui.dialog.RewardedAdDialog;

public class DialogCancelClickListener implements View.OnClickListener {
    public final BaseActivity adManager;
    public final RewardedAdDialog dialog;
    public final Runnable onConfirm;

    public DialogCancelClickListener(BaseActivity adManager, RewardedAdDialog dialog, Runnable onConfirm) {
        this.adManager = adManager;
        this.dialog = dialog;
        this.onConfirm = onConfirm;
    }

    @Override
    public void onClick(View v) {
        this.dialog.dismissAllowingStateLoss();
        // A null onConfirm is allowed, and the click then only closes the dialog.
        if (this.onConfirm != null) {
            this.onConfirm.run();
        }
    }
}
