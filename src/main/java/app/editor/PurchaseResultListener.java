package app.editor;

import app.diagnostics.AsyncCallback;
import app.ui.dialog.ProgressHud;
import app.iap.Analytics;
import app.iap.IapManager;
import app.iap.FlurryAnalytics;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * Handles the asynchronous outcome of a purchase transaction with the underlying billing SDK.
 * Processes both successful and unsuccessful billing events, categorizing error types,
 * updating entitlement state, and reporting transaction analytics as relevant.
 */
public class PurchaseResultListener implements IapManager.PurchaseListener {
    public final BaseActivity context;
    public final ProgressHud dialog;
    public final String productId;
    public final String source;
    public final AsyncCallback callback;

    public PurchaseResultListener(BaseActivity context, ProgressHud dialog, String productId, String source, AsyncCallback callback) {
        this.context = context;
        this.dialog = dialog;
        this.productId = productId;
        this.source = source;
        this.callback = callback;
    }

    /**
     * Called when a purchase transaction completes successfully. Dismisses the progress dialog,
     * destroys the ad view, records the transaction in analytics once per product, triggers the
     * post-purchase dialog for the full-version product, notifies the callback and applies the SKU.
     */
    @Override
    public void onSuccess() {
        dialog.dismiss();
        if (BaseActivity.getAdView(context) != null) {
            BaseActivity.getAdView(context).destroy();
            BaseActivity.setAdView(context, null);
        }

        Analytics.AnalyticsPrefs prefs = new Analytics.AnalyticsPrefs();
        // Analytics are sent only for the first successful purchase of each product. The flag is
        // set before logging.
        if (!prefs.isIapReported(productId)) {
            prefs.setIapReported(true, productId);

            long firstLaunch = prefs.getFirstLaunchDate();
            // A first-launch date of 0 counts as launching now, which gives 0 days.
            if (firstLaunch == 0) {
                firstLaunch = System.currentTimeMillis();
            }
            // Whole days elapsed, rounded down: 36 hours gives 1. A negative result is clamped to
            // 0.
            long daysSince = (System.currentTimeMillis() - firstLaunch) / 1000 / 60 / 60 / 24;
            if (daysSince < 0) {
                daysSince = 0;
            }

            // Capped at 9999 and zero-padded to four digits with US digits, e.g. 7 days becomes
            // "0007".
            String daysStr = String.format(Locale.US, "%04d", Math.min(daysSince, 9999));
            Calendar now = Calendar.getInstance();
            // The day of week uses Calendar numbering: 1 for Sunday through 7 for Saturday.
            FlurryAnalytics.logInAppPurchaseDone(productId, source, daysStr, String.valueOf(now.get(Calendar.DAY_OF_WEEK)));
        }

        // Only the full-version product triggers the post-purchase dialog.
        if (productId.equals("upgrade2fullversion_upgrade2full")) {
            BaseActivity.triggerPostPurchaseDialog(context);
        }
        if (callback != null) {
            callback.notifyCompleteWithNull();
        }
        BaseActivity.applySubscriptionPurchaseOf(context, productId);
    }

    /**
     * Called when a purchase transaction fails or is cancelled. Inspects the error code to show
     * appropriate user-facing feedback (billing unavailable, item already purchased, or unknown
     * error), treats an already-purchased item or an active subscription as success, and logs
     * the error otherwise.
     *
     * @param code A code identifying the error condition for the transaction.
     */
    @Override
    public void onError(int code) {
        dialog.dismiss();

        String extraData;
        // Code 4: billing is unavailable. The billing helper is replaced with the shared instance
        // and reset before the failure is reported.
        if (4 == code) {
            App.showLongToastFormatted(R.string.IAP_billing_unavailable, App.getStringRes(R.string.app_name));

            BaseActivity.setIabUtil(context, IapManager.getInstance());
            BaseActivity.getIabUtil(context).reset();
            extraData = "ERROR_BILLING_UNAVAILABLE";
            if (callback != null) {
                callback.notifyErrorWithNull();
            }
        } else if (2 == code) {
            // Code 2: the item is already owned. It is reported to the callback as success, but no
            // SKU is applied on this path.
            App.showShortToast(R.string.IAP_item_purchased);
            if (BaseActivity.getAdView(context) != null) {
                BaseActivity.getAdView(context).destroy();
                BaseActivity.setAdView(context, null);
            }
            if (productId.equals("upgrade2fullversion_upgrade2full")) {
                BaseActivity.triggerPostPurchaseDialog(context);
            }
            if (callback != null) {
                callback.notifyCompleteWithNull();
            }
            extraData = "ERROR_FULL_UPGRADED";
        } else {
            // Any other code still counts as success while a subscription is active. That path
            // applies the SKU and returns before error analytics are logged.
            IapManager billingUtil = IapManager.getInstance();
            if (billingUtil.hasActiveSubscription()) {
                if (productId.equals("upgrade2fullversion_upgrade2full")) {
                    BaseActivity.triggerPostPurchaseDialog(context);
                }
                if (callback != null) {
                    callback.notifyCompleteWithNull();
                }
                BaseActivity.applySubscriptionPurchaseOf(context, productId);
                return;
            }

            // Only code 1 shows a toast. Other codes reach the user only through the callback.
            if (code == 1) {
                App.showShortToast(R.string.IAP_unknown_error);
            }
            if (callback != null) {
                callback.notifyErrorWithNull();
            }
            extraData = String.valueOf(code);
        }

        // Reached by every failure path except the active-subscription one.
        FlurryAnalytics.logInAppPurchaseError(productId, source, extraData);
    }

}
