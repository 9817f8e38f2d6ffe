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
        // Users who already have pro features get no purchase flow and no event.
        if (ProUtil.canUseProFeatures()) {
            return;
        }

        Analytics.logEvent(UpgradeMode.isSubscribed() ? "StoreHome2ButtonLayout" : "StoreHomeOriginalLayout", "Click", "PerpetualButton", this.activity.getIntent().getStringExtra("fromWhat"));
        // Back press stays blocked until StorePurchaseCallback3 reports either outcome.
        this.activity.blockBackPress = true;

        AsyncCallback<Void, Void> asyncCallback = new StorePurchaseCallback3(this);

        // With IAP upgrade on, premium users buy monthly and others the full version. Otherwise
        // openPurchase handles it.
        if (IapManager.isIapUpgradeEnabled()) {
            if (this.activity.isPremiumActive()) {
                this.activity.purchaseMonthly(asyncCallback, "From_StorePage");
            } else {
                this.activity.purchaseFullVersion(asyncCallback, "From_StorePage");
            }
        } else {
            this.activity.openPurchase(asyncCallback);
        }
    }
}
