/*
 * Receives the free-trial check result for a SkuDetailsListener, stores it on that listener's
 * InterstitialTrialDialog, and then runs the listener's callback when one was given.
 */
package app.ui.dialog;

import app.iap.IapManager;

public class AckCallback implements IapManager.BooleanCallback {
    public AckCallback(SkuDetailsListener listener) {
        this.outer = listener;
    }

    @Override // app.iap.IapManager.BooleanCallback
    public void onResult(boolean isFreeTrial) {
        InterstitialTrialDialog.setFreeTrial(outer.manager, isFreeTrial);
        if (outer.callback != null) {
            outer.callback.run();
        }
    }

    public final SkuDetailsListener outer;
}
