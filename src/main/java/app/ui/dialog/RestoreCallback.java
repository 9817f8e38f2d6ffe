/*
 * After a restore completes, re-runs the purchase check and show step of the remind-purchase
 * dialog, reached through the listener chain. Restore errors are ignored.
 */
package app.ui.dialog;

import app.diagnostics.AsyncCallback;

public class RestoreCallback extends AsyncCallback {
    public final PurchaseClickListener2 purchase;

    public RestoreCallback(PurchaseClickListener2 purchase) {
        this.purchase = purchase;
    }

    @Override
    public void onComplete(Object result) {
        RemindPurchaseDialog.checkPurchasesAndShowFor(purchase.owner.owner.dialog);
    }

    @Override
    public void onError(Object result) {
    }
}
