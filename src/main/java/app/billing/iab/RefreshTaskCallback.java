/*
 * Ends the BillingHelper's async operation for either outcome of a refresh, then wraps the result
 * in an IabResult and posts it through RefreshResultPoster. Success posts code 0 with the
 * inventory; an error posts its own code with a null inventory.
 */
package app.billing.iab;

public class RefreshTaskCallback implements BillingHelper.InventoryLoadedListener {

    public final RefreshTask refreshTask;

    public RefreshTaskCallback(RefreshTask refreshTask) {
        this.refreshTask = refreshTask;
    }

    @Override
    public void onInventoryLoaded(Inventory inventory) {
        refreshTask.billing.endAsyncOperation();
        notifyListener(
                new IabResult(0, "Inventory refresh successful."),
                inventory);
    }

    @Override
    public void onInventoryError(Integer code, String message) {
        refreshTask.billing.endAsyncOperation();
        notifyListener(
                new IabResult(code, message),
                null);
    }

    public final void notifyListener(final IabResult callResult, final Inventory inventory) {

        // Nothing is posted once the helper is disposed, or when no listener was given.
        if (!refreshTask.billing.disposed && refreshTask.listener != null) {
            refreshTask.handler.post(new RefreshResultPoster(this, callResult, inventory));
        }
    }
}
