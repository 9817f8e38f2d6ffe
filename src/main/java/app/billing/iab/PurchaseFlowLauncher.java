/*
 * Runs once the inventory for one sku has loaded, and starts the purchase flow for that sku. If
 * the sku has details and setup is done, it stores the sku type as the pending payload and stores
 * the purchase listener on the BillingHelper, then launches the billing flow from the given
 * Activity. If setup is not done, it triggers a reconnect and reports error -1.
 */
package app.billing.iab;

import android.app.Activity;

import c.a.a.a.B;
import c.a.a.a.I;

public class PurchaseFlowLauncher implements BillingHelper.InventoryLoadedListener {
    
    public final BillingHelper billing;
    public final String sku;
    public final BillingHelper.PurchaseUpdateListener listener;
    public final Activity activity;

    public PurchaseFlowLauncher(BillingHelper billing, String sku, BillingHelper.PurchaseUpdateListener listener, Activity activity) {
        this.billing = billing;
        this.sku = sku;
        this.listener = listener;
        this.activity = activity;
    }

    @Override
    public void onInventoryLoaded(Inventory inventory) {
        I skuDetails = inventory.getSkuDetails(sku);
        // A sku with no details is reported with code 4, and no purchase is attempted.
        if (skuDetails == null) {
            listener.onError(4, "Unexpected sku: " + sku);
            return;
        }

        if (billing.setupDone) {
            // launch the purchase
            String skuType = inventory.getSkuType(sku);

            BillingHelper.accessSetPendingPayload(billing, skuType);
            BillingHelper.accessSetPurchaseListener(billing, listener);
            
            B.a_2 params = B.j();
            params.a(skuDetails);
            
            BillingHelper.accessBillingClient(billing).a(activity, params.a());
        } else {
            BillingHelper.accessReconnect(billing);
            listener.onError(-1, "Server was disconnected.");
        }
    }

    @Override
    public void onInventoryError(Integer code, String message) {
        listener.onError(code, message);
    }
}
