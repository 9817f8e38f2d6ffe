package app.iap;

import app.billing.iab.BillingHelper;
import app.billing.iab.IabResult;
import app.billing.iab.Inventory;

/**
 * Ends a restore: the queried inventory goes through the same restore as at start-up (upgrade preference,
 * "iap_" flags, subscription state), then the caller hears success, or INVENTORY_QUERY_FAILED.
 */
public class RestorePurchaseListener implements BillingHelper.QueryInventoryListener {
    public final IapManager manager;
    public final IapManager.PurchaseListener listener;

    public RestorePurchaseListener(IapManager manager, IapManager.PurchaseListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
        manager.createPurchaseListener().onQueryInventoryFinished(result, inventory);
        if (listener == null) {
            return;
        }
        if (result.isSuccess()) {
            listener.onSuccess();
        } else {
            listener.onError(IapManager.State.INVENTORY_QUERY_FAILED);
        }
    }
}
