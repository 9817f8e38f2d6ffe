package app.editor;

import app.diagnostics.AsyncCallback;
import app.ui.dialog.ConfirmDialog;

/**
 * A dismiss listener that delivers the error path of the associated callback when the
 * dialog is dismissed.
 */
public class PurchaseDismissListener implements ConfirmDialog.DismissListener {
    public final BaseActivity context;
    public final AsyncCallback callback;

    public PurchaseDismissListener(BaseActivity context, AsyncCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onDismiss() {
        // Every dismissal is reported as an error with a null payload. A null callback is skipped.
        if (this.callback != null) {
            this.callback.onError(null);
        }
    }
}
