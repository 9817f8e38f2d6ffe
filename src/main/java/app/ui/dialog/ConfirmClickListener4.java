/*
 * Handles the confirm button shown after a successful activation. It closes the activation dialog,
 * reached through the owner chain, and then this confirm dialog. It marks the account activated,
 * then tells the activation callback, if one is set, that activation finished.
 */
package app.ui.dialog;

import android.view.View;

import app.account.AccountState;

public class ConfirmClickListener4 implements View.OnClickListener {
    public final ConfirmDialog dialog;
    public final ActivationOkRunnable owner;

    public ConfirmClickListener4(ActivationOkRunnable owner, ConfirmDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        owner.owner.owner.owner.dismiss();
        dialog.dismiss();
        AccountState.setActivated(true);
        if (ActivationDialog.getCallback(owner.owner.owner.owner) != null)
            ActivationDialog.getCallback(owner.owner.owner.owner).onFinished();
    }
}
