package app.editor;

import android.view.View;

import app.diagnostics.AsyncCallback;
import app.ui.dialog.ConfirmDialog;

/**
 * An OnClickListener that starts the purchase flow for a product and dismisses the
 * associated dialog. The outcome is delivered through {@link PurchaseCallback2}.
 */
public class PurchaseClickListener implements View.OnClickListener {
    public final BaseActivity context;
    public final AsyncCallback callback;
    public final String productId;
    public final ConfirmDialog dialog;

    public PurchaseClickListener(BaseActivity context, AsyncCallback callback, String productId, ConfirmDialog dialog) {
        this.context = context;
        this.callback = callback;
        this.productId = productId;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // The restore result reaches the stored callback through PurchaseCallback2, not through this
        // listener.
        this.context.restorePurchase(new PurchaseCallback2(this), this.productId);
        // The dialog is dismissed after the purchase starts, and the dismissal tolerates an
        // already saved instance state.
        this.dialog.dismissAllowingStateLoss();
    }
}
