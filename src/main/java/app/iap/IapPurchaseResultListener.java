/*
 * Handles the end of a purchase flow started for one sku. On failure, the billing response code is
 * mapped to an analytics error name and a listener error code. On success, the purchase is
 * confirmed through finishPurchase, recorded as local flags and passed on to the listener. Buying
 * either unlock SKU, or finding it already owned, sets the upgrade preference.
 */
package app.iap;

import com.torletro.powerdirector.App;

import app.billing.iab.BillingHelper;
import app.billing.iab.IabResult;
import app.util.SettingsStore;
import c.a.a.a.F;

public class IapPurchaseResultListener implements BillingHelper.PurchaseFinishedListener {
    public final IapManager manager;
    public final String sku;
    public final IapManager.PurchaseListener listener;

    public IapPurchaseResultListener(IapManager manager, String sku, IapManager.PurchaseListener listener) {
        this.manager = manager;
        this.sku = sku;
        this.listener = listener;
    }

    @Override
    public void onPurchaseFinished(IabResult result, F purchase, String type) {
        if (result.isFailure()) {
            switch(result.getResponseCode()) {
                // Reported as already owned. For the two unlock SKUs the upgrade preference is set
                // before the error goes to the listener.
                case 7:
                    // BillingResponseCode#7
                    if ("upgrade2fullversion_upgrade2full".equals(sku) || "first_day_deal".equals(sku)) {
                        IapManager.setUpgradePref(true);
                    }
                    Analytics.reportError("InAppPurchaseFail", sku, "BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED");
                    listener.onError(2);
                    break;
                // User cancellation gets its own listener code, 5; every helper-side and unknown
                // code below maps to 1.
                case 1:
                    // BillingResponseCode#1
                    Analytics.reportError("InAppPurchaseFail", sku, "BILLING_RESPONSE_RESULT_USER_CANCELED");
                    listener.onError(5);
                    break;
                case -1006:
                    // IABHELPER_UNKNOWN_PURCHASE_RESPONSE#-1006
                    Analytics.reportError("InAppPurchaseFail", sku, "IABHELPER_UNKNOWN_PURCHASE_RESPONSE");
                    listener.onError(1);
                    break;
                case -1007:
                    // IABHELPER_MISSING_TOKEN#-1007
                    Analytics.reportError("InAppPurchaseFail", sku, "IABHELPER_MISSING_TOKEN");
                    listener.onError(1);
                    break;
                case -1008:
                    // IABHELPER_UNKNOWN_ERROR#-1008
                    Analytics.reportError("InAppPurchaseFail", sku, "IABHELPER_UNKNOWN_ERROR");
                    listener.onError(1);
                    break;
                case -1009:
                    // IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE#-1009
                    Analytics.reportError("InAppPurchaseFail", sku, "IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE");
                    listener.onError(1);
                    break;
                case -1010:
                    // IABHELPER_INVALID_CONSUMPTION#-1010
                    Analytics.reportError("InAppPurchaseFail", sku, "IABHELPER_INVALID_CONSUMPTION");
                    listener.onError(1);
                    break;
                case -1003:
                    // IABHELPER_VERIFICATION_FAILED#-1003
                    Analytics.reportError("InAppPurchaseFail", sku, "IABHELPER_VERIFICATION_FAILED");
                    listener.onError(1);
                    break;
                case -1002:
                    // IABHELPER_BAD_RESPONSE#-1002
                    Analytics.reportError("InAppPurchaseFail", sku, "IABHELPER_BAD_RESPONSE");
                    listener.onError(1);
                    break;
                case -1001:
                    // IABHELPER_REMOTE_EXCEPTION#-1001
                    Analytics.reportError("InAppPurchaseFail", sku, "IABHELPER_REMOTE_EXCEPTION");
                    listener.onError(1);
                    break;
                case -1004:
                    // IABHELPER_SEND_INTENT_FAILED#-1004
                    Analytics.reportError("InAppPurchaseFail", sku, "IABHELPER_SEND_INTENT_FAILED");
                    listener.onError(1);
                    break;
                case -1000:
                    // IABHELPER_ERROR_BASE#-1000
                    Analytics.reportError("InAppPurchaseFail", sku, "IABHELPER_ERROR_BASE");
                    listener.onError(1);
                    break;
                // Any response code not listed above is reported under the unknown-error name.
                default:
                    Analytics.reportError("InAppPurchaseFail", sku, "IABHELPER_UNKNOWN_ERROR");
                    listener.onError(1);
                    break;
            }
            return;

        } else if (!manager.finishPurchase(purchase)) {
            // A successful result that fails finishPurchase goes to the listener as error 1, with
            // no analytics report.
            listener.onError(1);
            return;
        }

        // The "iap_" flag is stored only when the type passed in is "inapp" and c() is 1, keyed by
        // purchase.f() rather than by the listener's sku.
        if ("inapp".equals(type)) {
            if (purchase.c() == 1) {
                SettingsStore.setBoolean("iap_" + purchase.f(), true, App.getInstance());
            }
        }

        // first day deal - sticker particle v1 pack
        if (purchase.f().equals("first_day_deal")) {
            // Matched on purchase.f(), so first_day_deal sets the sticker pack flag whatever its
            // type.
            SettingsStore.setBoolean("iap_sticker_particle_vol1", true, App.getInstance());
        }

        // The upgrade preference is set before the listener runs, so onSuccess already
        // sees it.
        if ("upgrade2fullversion_upgrade2full".equals(sku) ||
                "first_day_deal".equals(sku)) {
            IapManager.setUpgradePref(true);
            listener.onSuccess();

        } else {
            listener.onSuccess();
        }
    }
}
