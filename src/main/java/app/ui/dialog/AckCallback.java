package app.ui.dialog;

import app.iap.BillingManager;

public class AckCallback implements BillingManager.BooleanCallback {
    public AckCallback(SkuDetailsListener listener) {
        this.outer = listener;
    }

    @Override // app.iap.BillingManager.BooleanCallback
    public void onResult(boolean isFreeTrial) {
        InterstitialTrialDialog.setFreeTrial(outer.manager, isFreeTrial);
        if (outer.callback != null) {
            outer.callback.run();
        }
    }

    public final SkuDetailsListener outer;
}
