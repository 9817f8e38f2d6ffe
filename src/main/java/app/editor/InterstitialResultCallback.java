/*
 * Relays purchase results from the trial dialog to the listener's optional callback. Success also
 * dismisses the trial dialog, while an error leaves it open.
 */
package app.editor;

import app.diagnostics.AsyncCallback;

public class InterstitialResultCallback extends AsyncCallback {

    public final PurchaseDialogListener parent;

    public InterstitialResultCallback(PurchaseDialogListener parent) {
        this.parent = parent;
    }

    @Override
    public void onComplete(Object object) {
        if (parent.callback != null) {
            parent.callback.onComplete(object);
        }

        parent.iapCatalog.getDialog().dismiss();
    }

    @Override
    public void onError(Object object) {
        if (parent.callback != null) {
            parent.callback.onError(object);
        }
    }
}
