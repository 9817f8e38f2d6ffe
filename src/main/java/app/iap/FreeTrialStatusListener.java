/*
 * Billing details callback that reports through a BooleanCallback whether a free trial should be
 * offered. The answer is true only when at least one product has a non-empty a() value and no
 * trial marker file exists. An empty or null list, no such product, or a billing error all give
 * false; a null callback means the listener only logs.
 */
package app.iap;

import android.util.Log;

import app.billing.iab.BillingHelper;
import c.a.a.a.I;

import java.util.ArrayList;

public class FreeTrialStatusListener implements BillingHelper.SkuDetailsListener {
    public final IapManager.BooleanCallback callback;

    public FreeTrialStatusListener(IapManager.BooleanCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSkuDetailsReceived(ArrayList<I> productList) {
        if (productList == null || productList.size() == 0) {
            if (callback != null) {
                callback.onResult(false);
            }
            return;
        }
        boolean isFreeTrialAvailable = false;
        for (I product : productList) {
            String periodString = product.a();
            if (periodString == null || periodString.isEmpty()) {
                continue;
            }
            Log.v(IapManager.TAG, "SkuDetails: " + product.toString() + ", periodString: " + periodString);
            isFreeTrialAvailable = true;
        }
        // Free trial hasn't been used so the user is eligible
        if (callback != null) {
            if (!isFreeTrialAvailable) {
                callback.onResult(false);
            } else {
                // Checks the same marker name that FreeTrialSkuListener writes, so a trial that
                // has been recorded turns the answer false.
                callback.onResult(!IapManager.hasTrialFile(".free trial.log"));
            }
        }
    }

    @Override
    public void onError(Integer errorCode, String errorMsg) {
        Log.v(IapManager.TAG, "needShowFreeTrialAsync failed, errorCode: " + errorCode + ", errorMsg: " + errorMsg);
        if (callback != null) {
            callback.onResult(false);
        }
    }
}
