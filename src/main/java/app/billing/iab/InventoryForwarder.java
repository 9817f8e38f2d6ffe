/*
 * Passes both inventory outcomes unchanged to the listener of its parent
 * SubscriptionQueryListener. It is the callback for the subscription purchase query that the
 * parent starts.
 */
package app.billing.iab;

public class InventoryForwarder implements BillingHelper.InventoryLoadedListener {
    
    public final SubscriptionQueryListener parent;

    public InventoryForwarder(SubscriptionQueryListener parent) {
        this.parent = parent;
    }

    @Override
    public void onInventoryLoaded(Inventory result) {
        parent.listener.onInventoryLoaded(result);
    }

    @Override
    public void onInventoryError(Integer code, String message) {
        parent.listener.onInventoryError(code, message);
    }
}
