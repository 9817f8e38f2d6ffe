/*
 * A Runnable that starts an inventory query using the stored force-refresh flag and sku list. It
 * passes a RefreshTaskCallback, which later posts the result through the stored Handler to the
 * stored listener.
 */
package app.billing.iab;

import android.os.Handler;

import java.util.List;

public class RefreshTask implements Runnable {
    
    public final BillingHelper billing;
    public final boolean forceRefresh;
    public final List skus;
    public final BillingHelper.QueryInventoryListener listener;
    public final Handler handler;

    public RefreshTask(BillingHelper billing, boolean forceRefresh, List skus, BillingHelper.QueryInventoryListener listener, Handler handler) {
        this.billing = billing;
        this.forceRefresh = forceRefresh;
        this.skus = skus;
        this.listener = listener;
        this.handler = handler;
    }

    @Override
    public void run() {
        billing.queryInventory(
                forceRefresh,
                skus,
                new RefreshTaskCallback(this));
    }
}
