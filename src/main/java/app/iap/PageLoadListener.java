/*
 * Loads inventory in pages of 20 SKUs. Each successful page is merged into the task's inventory,
 * and the next page is requested with this same listener until the offset reaches the SKU count.
 */
package app.iap;

import app.billing.iab.BillingHelper;
import app.billing.iab.IabResult;
import app.billing.iab.Inventory;

public class PageLoadListener implements BillingHelper.QueryInventoryListener {
    public final IapManager.InventoryQueryTask loader;

    public PageLoadListener(IapManager.InventoryQueryTask loader) {
        this.loader = loader;
    }

    @Override
    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
        // A failed page ends the whole query at once with the failure result.
        if (result.isFailure()) {
            loader.onQueryInventoryFinished(result, inventory);
            return;
        }
        if (loader.inventory == null) {
            loader.inventory = inventory;
        } else {
            loader.inventory.addInappPurchases(inventory.getInappPurchases());
            loader.inventory.addInappDetails(inventory.getAllInappDetails());
            loader.inventory.addSubsPurchases(inventory.getSubsPurchases());
            loader.inventory.addSubsDetails(inventory.getSubsDetails());
        }
        // For example, with 45 SKUs, pages start at 0, 20 and 40; after the third page the offset
        // is 60 and the merged inventory is delivered.
        loader.offset += 20;
        if (loader.offset >= loader.skus.size()) {
            loader.onQueryInventoryFinished(result, loader.inventory);
        } else {
            loader.queryBatch(loader.offset, 20, this);
        }
    }
}
