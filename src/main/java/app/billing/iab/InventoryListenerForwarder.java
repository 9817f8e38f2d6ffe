/*
 * Both callbacks pass their arguments straight to the delegate without changing them. The
 * BillingHelper passed to the constructor is only stored as a field.
 */
package app.billing.iab;

public class InventoryListenerForwarder implements BillingHelper.InventoryLoadedListener {
    
    public final BillingHelper billing;
    public final BillingHelper.InventoryLoadedListener delegate;

    public InventoryListenerForwarder(BillingHelper billing, BillingHelper.InventoryLoadedListener delegate) {
        this.billing = billing;
        this.delegate = delegate;
    }

    @Override
    public void onInventoryLoaded(Inventory inventory) {
        delegate.onInventoryLoaded(inventory);
    }

    @Override
    public void onInventoryError(Integer code, String message) {
        delegate.onInventoryError(code, message);
    }
}
