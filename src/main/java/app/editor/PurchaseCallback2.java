package app.editor;

import app.diagnostics.AsyncCallback;
import app.iap.IapManager;

/**
 * Handles the asynchronous outcome of a purchase request initiated by
 * {@link PurchaseClickListener}. An {@link AsyncCallback} subclass that forwards
 * success or failure back to the listener's own callback and, on success,
 * applies the purchased SKU.
 */
public class PurchaseCallback2 extends AsyncCallback {
    public final PurchaseClickListener parent;

    /**
     * Creates a callback bound to the purchase click handler that owns the
     * underlying callback and product identifier.
     *
     * @param parent The click handler whose result this callback resolves.
     */
    public PurchaseCallback2(PurchaseClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onComplete(Object result) {
        // Completion alone does not count as success. The upgrade must be unlocked or a
        // subscription active; otherwise the callback gets an error with a null payload.
        boolean fullUpgraded = IapManager.isUpgradeUnlocked() || BaseActivity.getIabUtil(this.parent.context).hasActiveSubscription();
        if (fullUpgraded) {
            if (this.parent.callback != null) {
                this.parent.callback.onComplete(result);
            }
            // The SKU is applied only on the upgraded path, after the callback has been notified.
            BaseActivity.applySubscriptionPurchaseOf(this.parent.context, this.parent.productId);
            return;
        }
        if (this.parent.callback != null) {
            this.parent.callback.notifyError(null);
        }
    }

    @Override
    public void onError(Object error) {
        if (this.parent.callback != null) {
            this.parent.callback.notifyError(error);
        }
    }
}
