/*
 * Starts a one-time purchase from the store page unless pro features can already be used. The
 * click is logged under a layout name chosen by the subscription mode, and back press is blocked.
 * StorePurchaseCallback3 unblocks it and refreshes the layout when the purchase ends, whatever the
 * result.
 */
package app.editor;

import android.view.View;

import com.torletro.powerdirector.StorePageActivity;

import app.diagnostics.AsyncCallback;
import app.iap.Analytics;
import app.iap.IapManager;
import app.iap.ProUtil;

public class StorePerpetualClickListener implements View.OnClickListener {
    public final StorePageActivity activity;

    public StorePerpetualClickListener(StorePageActivity storePageActivity) {
        this.activity = storePageActivity;
    }

    @Override
    public void onClick(View view) {
        if (ProUtil.canUseProFeatures()) {
            return;
        }

        Analytics.logEvent(UpgradeMode.isSubscribed() ? "StoreHome2ButtonLayout" : "StoreHomeOriginalLayout", "Click", "PerpetualButton", this.activity.getIntent().getStringExtra("fromWhat"));
        // The flag is set before any purchase call starts, and only the purchase callback clears
        // it again.
        this.activity.blockBackPress = true;

        AsyncCallback<Void, Void> asyncCallback = new StorePurchaseCallback3(this);

        // With IAP upgrade on, a running gift countdown buys the first-day deal and otherwise the
        // full version. Otherwise a bundle build is offered activation.
        if (IapManager.isIapUpgradeEnabled()) {
            if (this.activity.isGiftCountDownActive()) {
                this.activity.purchaseFirstDayDeal(asyncCallback, "From_StorePage");
            } else {
                this.activity.purchaseUpgrade(asyncCallback, "From_StorePage");
            }
        } else {
            this.activity.showActivationIfBundle(asyncCallback);
        }
    }
}
