/*
 * Click handler that dismisses a rewarded-ad dialog, allowing state loss, and then runs one
 * optional action.
 */
package app.editor;

import android.view.View;

import app.ui.dialog.RewardedAdDialog;

public class DialogDismissClickListener implements View.OnClickListener {
    public final BaseActivity adManager;
    public final RewardedAdDialog dialog;
    public final Runnable onConfirm;

    public DialogDismissClickListener(BaseActivity adManager, RewardedAdDialog dialog, Runnable onCancel) {
        this.adManager = adManager;
        this.dialog = dialog;
        // The runnable passed as onCancel is stored in the field onConfirm, and onClick runs it
        // after the dismissal.
        this.onConfirm = onCancel;
    }

    @Override
    public void onClick(View v) {
        this.dialog.dismissAllowingStateLoss();
        if (this.onConfirm != null) {
            this.onConfirm.run();
        }
    }
}
