/*
 * Receives the free-trial result from IapManager and stores it on the InterstitialTrialDialog;
 * while the dialog still has an activity it builds the content and shows a short toast when the
 * network is unavailable.
 */
package app.ui.dialog;

import app.iap.IapManager;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;

public class ProductsLoadedCallback implements IapManager.BooleanCallback {
    public final InterstitialTrialDialog owner;

    public ProductsLoadedCallback(InterstitialTrialDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(boolean result) {
        InterstitialTrialDialog.setFreeTrial(this.owner, result);
        // The flag is saved before this check, so a detached dialog still keeps the result while
        // all UI work is skipped.
        if (this.owner.getActivity() == null) {
            return;
        }

        InterstitialTrialDialog.setupContent(this.owner);
        if (!App.isNetworkAvailable()) {
            App.showShortToast(R.string.network_not_available);
        }
    }
}
