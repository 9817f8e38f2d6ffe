/*
 * Handles a billing inventory query for several SKUs. On success it maps each requested key that
 * has details in the inventory to the value of its details' b(), skipping unknown keys, so the map
 * passed to onSuccess may be empty.
 */
package app.iap;

import java.util.ArrayList;
import java.util.HashMap;

import app.billing.iab.BillingHelper;
import app.billing.iab.IabResult;
import app.billing.iab.Inventory;
import c.a.a.a.I;

public class MapRequestCallback implements BillingHelper.QueryInventoryListener {
    public final IapManager owner;
    public final IapManager.SkuCallback callback;
    public final ArrayList keys;

    public MapRequestCallback(IapManager owner, IapManager.SkuCallback callback, ArrayList keys) {
        this.owner = owner;
        this.callback = callback;
        this.keys = keys;
    }

    @Override
    public void onQueryInventoryFinished(IabResult result, Inventory inv) {
        // A failed query reports error code 1 and no partial map.
        if (result.isFailure()) {
            callback.onError(Integer.valueOf(1));
            return;
        }

        HashMap<String, String> map=new HashMap<>();
        for (String key : (ArrayList<String>) this.keys) {
            I info = inv.getSkuDetails(key);
            if (null != info)
                map.put(key, info.b());
        }
        callback.onSuccess(map);
    }
}
