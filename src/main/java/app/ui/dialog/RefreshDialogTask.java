/*
 * After an asynchronous operation ends, reruns the remind-purchase dialog's purchase check, doing
 * the same on completion and on error, so the list is refreshed either way.
 */
package app.ui.dialog;

import app.diagnostics.AsyncCallback;

public class RefreshDialogTask extends AsyncCallback<Void, Void> {
    public final PurchaseButtonListener owner;

    public RefreshDialogTask(PurchaseButtonListener owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onComplete(Void result) {
        RemindPurchaseDialog.checkPurchasesAndShowFor(owner.owner.dialog);
    }

    @Override
    public void onError(Void reason) {
        RemindPurchaseDialog.checkPurchasesAndShowFor(owner.owner.dialog);
    }
}
