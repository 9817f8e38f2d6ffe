/*
 * Receives one batch of product details, adds it to a shared Inventory, and then either asks for
 * the next batch or reports the finished inventory. Batches are 20 skus wide. Each pager remembers
 * its start offset and passes start + 20 to the next request, together with the same inventory,
 * sku list and listener, so details build up across calls. A non-zero response code stops paging
 * and goes to onInventoryError.
 */
package app.billing.iab;

import c.a.a.a.D;
import c.a.a.a.I;
import c.a.a.a.L;

import java.util.ArrayList;
import java.util.List;

public class InAppPurchasesPager implements L {

    public final BillingHelper billing;
    public final String type;
    public final Inventory inventory;
    public final int start;
    public final ArrayList skus;
    public final BillingHelper.InventoryLoadedListener listener;

    public InAppPurchasesPager(BillingHelper billing, String type, Inventory inventory, int start, ArrayList skus, BillingHelper.InventoryLoadedListener listener) {
        this.billing = billing;
        this.type = type;
        this.inventory = inventory;
        this.start = start;
        this.skus = skus;
        this.listener = listener;
    }

    @Override
    public void a(D result, List<I> pi) {
        int responseCode = result.b();

        if (responseCode == 0) {

            if ("inapp".equals(type)) {
                List<I> productInfos = pi;

                for (I detail : productInfos) {
                    inventory.addInappDetail(detail);
                }

                // In-app paging stops by offset. With 45 skus, the batches at 0 and 20 each ask
                // for more, and the batch at 40 falls through to onInventoryLoaded.
                if (start + 20 < skus.size()) {
                    BillingHelper.accessQueryDetailsBatch(
                            billing,
                            inventory,
                            skus,
                            start + 20,
                            type,
                            listener);
                    return;
                }

            } else if ("subs".equals(type)) {
                List<I> productInfos = pi;

                for (I detail : productInfos) {
                    inventory.addSubsDetail(detail);
                }

                // Subscription paging instead compares the number of subs details held so far with
                // the sku count, and keeps requesting while it holds fewer details than skus.
                if (inventory.getSubsDetails().size() < skus.size()) {
                    BillingHelper.accessQueryDetailsBatch(
                            billing,
                            inventory,
                            skus,
                            start + 20,
                            type,
                            listener);
                    return;
                }
            }

            listener.onInventoryLoaded(inventory);
        } else {
            listener.onInventoryError(responseCode, result.a());
        }
    }
}
