package app.iap;

import app.billing.iab.BillingHelper;
import app.billing.iab.IabResult;
import app.billing.iab.Inventory;
import c.a.a.a.I;

/**
 * Looks up one SKU and passes info.b() to onSuccess. A failed query or an unknown SKU passes
 * Integer 1 to onError instead.
 */
public class ValueRequestCallback implements BillingHelper.QueryInventoryListener {
    public final IapManager owner;
    public final IapManager.StringCallback callback;
    public final String key;

    public ValueRequestCallback(IapManager owner, IapManager.StringCallback callback, String key) {
        this.owner = owner;
        this.callback = callback;
        this.key = key;
    }

    @Override
    public void onQueryInventoryFinished(IabResult result, Inventory inv) {
        if (result.isFailure()) {
            callback.onError(Integer.valueOf(1));
            return;
        }

        I info = inv.getSkuDetails(key);
        if (info == null) {
            callback.onError(Integer.valueOf(1));
        } else {
            callback.onSuccess(info.b());
        }
    }
}
