package app.iap;

import app.billing.iab.BillingHelper;
import app.billing.iab.IabResult;
import app.billing.iab.Inventory;

/**
 * Collects the inventory in batches of 20 SKUs. Each successful batch is merged into the task's
 * inventory until every SKU has been queried.
 */
public class PageLoadListener implements BillingHelper.QueryInventoryListener {
    public final BillingManager.InventoryQueryTask loader;

    public PageLoadListener(BillingManager.InventoryQueryTask loader) {
        this.loader = loader;
    }

    @Override
    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
        // A failed batch ends the whole query at once with that result. Batches already merged are
        // not passed on.
        if (result.isFailure()) {
            loader.onQueryInventoryFinished(result, inventory);
            return;
        }
        if (BillingManager.InventoryQueryTask.getInventory(loader) == null) {
            BillingManager.InventoryQueryTask.setInventory(loader, inventory);
        } else {
            BillingManager.InventoryQueryTask.getInventory(loader).addInappPurchases(inventory.getInappPurchases());
            BillingManager.InventoryQueryTask.getInventory(loader).addInappDetails(inventory.getAllInappDetails());
            BillingManager.InventoryQueryTask.getInventory(loader).addSubsPurchases(inventory.getSubsPurchases());
            BillingManager.InventoryQueryTask.getInventory(loader).addSubsDetails(inventory.getSubsDetails());
        }
        // This step must match the batch size passed to queryBatch below, or SKUs get skipped or
        // asked for twice.
        BillingManager.InventoryQueryTask.advanceIndex(loader, 20);
        if (BillingManager.InventoryQueryTask.getIndex(loader) >= BillingManager.InventoryQueryTask.getSkus(loader).size()) {
            loader.onQueryInventoryFinished(result, BillingManager.InventoryQueryTask.getInventory(loader));
        } else {
            loader.queryBatch(BillingManager.InventoryQueryTask.getIndex(loader), 20, this);
        }
    }
}
