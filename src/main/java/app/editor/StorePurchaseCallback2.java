/*
 * Purchase result callback that forwards each result to the parent's optional callback. On
 * completion it also dismisses the parent's dialog, while on error the dialog stays open.
 */
package app.editor;

import app.diagnostics.AsyncCallback;

public class StorePurchaseCallback2 extends AsyncCallback {
    public final StorePurchaseDialogClickListener parent;

    public StorePurchaseCallback2(StorePurchaseDialogClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onComplete(Object result) {
        AsyncCallback t;
        t = parent.callback;
        if (t != null) {
            t.onComplete(result);
        }
        // The dialog is dismissed even when there is no parent callback to notify.
        parent.dialog.getDialog().dismiss();
    }

    @Override
    public void onError(Object result) {
        AsyncCallback t;
        t = parent.callback;
        if (t != null) {
            t.onError(result);
        }

    }
}
