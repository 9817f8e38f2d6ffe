/*
 * When the watched dialog is dismissed, clears the host field of the remind-purchase dialog,
 * reached through the purchase listener's adapter.
 */
package app.ui.dialog;

import android.content.DialogInterface;

public class OnDismissClearListener implements DialogInterface.OnDismissListener {
    public final PurchaseButtonListener owner;

    public OnDismissClearListener(PurchaseButtonListener owner) {
        this.owner = owner;
    }

    @Override public void onDismiss(DialogInterface dialog) {
        owner.owner.dialog.host = null;
    }
}
