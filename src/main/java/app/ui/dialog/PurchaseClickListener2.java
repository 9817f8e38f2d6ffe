/*
 * Routes the upgrade dialog's buttons, identified by the view id passed as which, to the remind
 * dialog's callback. The OK text buys the item's nameKey with source remind_purchase and the given
 * callback. The restore button starts a restore that reports to RestoreCallback, and any other id
 * is ignored.
 */
package app.ui.dialog;

import android.content.DialogInterface;

import app.diagnostics.AsyncCallback;
import com.torletro.powerdirector.DRA140414_02.R;

public class PurchaseClickListener2 implements DialogInterface.OnClickListener {
    public final AsyncCallback callback;
    public final PurchaseButtonListener owner;

    public PurchaseClickListener2(PurchaseButtonListener owner, AsyncCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == R.id.btnOkText) {
            RemindPurchaseDialog.getCallback(owner.owner.dialog).purchaseSku(
                    callback, "remind_purchase", owner.info.nameKey);
        }
        else if (which == R.id.btnRestore) {
            RemindPurchaseDialog.getCallback(owner.owner.dialog)
                    .restorePurchase(new RestoreCallback(this), owner.info.nameKey);
        }
    }
}
