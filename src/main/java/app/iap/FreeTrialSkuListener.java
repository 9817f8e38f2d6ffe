/*
 * Billing details callback that records a free-trial marker through IapManager.markTrialUsed when
 * any returned product has a non-empty a() value. A null or empty list, or an error, records
 * nothing.
 */
package app.iap;

import android.util.Log;

import app.billing.iab.BillingHelper;
import c.a.a.a.I;

import java.util.ArrayList;

public class FreeTrialSkuListener implements BillingHelper.SkuDetailsListener {
    public final IapManager manager;

    public FreeTrialSkuListener(IapManager manager) {
        this.manager = manager;
    }

    @Override
    public void onSkuDetailsReceived(ArrayList<I> productList) {
        if (productList == null || productList.size() == 0) {
            return;
        }
        boolean isFreeTrialInUse = false;
        for (I product : productList) {
            String periodString = product.a();
            if (periodString == null || periodString.isEmpty()) {
                continue;
            }
            Log.v(IapManager.TAG, "SkuDetails: " + product.toString() + ", periodString: " + periodString);
            // The loop continues after a match only to log each qualifying product; a single match
            // is enough to write the marker.
            isFreeTrialInUse = true;
        }
        if (isFreeTrialInUse) {
            manager.markTrialUsed(".free trial.log");
        }
    }

    @Override
    public void onError(Integer errorCode, String errorMsg) {
        Log.v(IapManager.TAG, "logFreeTrialIfNeededAsync failed, errorCode: " + errorCode + ", errorMsg: " + errorMsg);
    }
}
