/*
 * Chains a second query after a first inventory load. Once that load succeeds, it queries subs
 * purchases into its own stored inventory and routes the result through InventoryForwarder to the
 * outer listener. The inventory passed to onInventoryLoaded is not used. An error from the first
 * stage goes straight to the outer listener, and no purchase query is made.
 */
package app.billing.iab;

import java.util.List;

public class SubscriptionQueryListener implements BillingHelper.InventoryLoadedListener {
    
    public final BillingHelper billing;
    public final Inventory inventory;
    public final boolean checkSubs;
    public final List skus;
    public final BillingHelper.InventoryLoadedListener listener;

    public SubscriptionQueryListener(BillingHelper billing, Inventory inventory, boolean checkSubs, List skus, BillingHelper.InventoryLoadedListener listener) {
        this.billing = billing;
        this.inventory = inventory;
        this.checkSubs = checkSubs;
        this.skus = skus;
        this.listener = listener;
    }

    @Override
    public void onInventoryLoaded(Inventory result) {
        // inventory was loaded correctly,
        // so let's load owned skus:
        BillingHelper.accessQueryPurchasesAsync(billing, this.inventory, "subs", this.checkSubs, this.skus, new InventoryForwarder(this));
    }

    @Override
    public void onInventoryError(Integer code, String message) {
        listener.onInventoryError(code, message);
    }
}
