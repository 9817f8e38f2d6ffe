package app.iap;

import android.util.Log;

import app.billing.iab.BillingHelper;
import c.a.a.a.I;

import java.util.ArrayList;

public class FreeTrialSkuListener implements BillingHelper.SkuDetailsListener {
    public final BillingManager manager;

    public FreeTrialSkuListener(BillingManager manager) {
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
            Log.v(BillingManager.getTag(), "SkuDetails: " + product.toString() + ", periodString: " + periodString);
            isFreeTrialInUse = true;
        }
        if (isFreeTrialInUse) {
            BillingManager.markTrialUsedFor(manager, ".free trial.log");
        }
    }

    @Override
    public void onError(Integer errorCode, String errorMsg) {
        Log.v(BillingManager.getTag(), "logFreeTrialIfNeededAsync failed, errorCode: " + errorCode + ", errorMsg: " + errorMsg);
    }
}
