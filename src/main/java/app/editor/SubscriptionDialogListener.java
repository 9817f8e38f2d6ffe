package app.editor;

import android.content.DialogInterface;

import app.diagnostics.AsyncCallback;
import app.ui.dialog.SubscriptionDialog;
import app.iap.FlurryAnalytics;
import com.torletro.powerdirector.DRA140414_02.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Handles button presses in the subscription dialog. Each recognized button logs a
 * click_SubscriptionDialog analytics event carrying its label and the source, then either starts a
 * purchase or opens the upgrade dialog with the stored callback. Any other value of which is
 * ignored.
 */
public class SubscriptionDialogListener implements DialogInterface.OnClickListener {
    public final BaseActivity activity;
    public final String source;
    public final AsyncCallback callback;

    public SubscriptionDialogListener(BaseActivity owner, String arg, AsyncCallback asyncCallback) {
        this.activity = owner;
        this.source = arg;
        this.callback = asyncCallback;
    }

    @Override
    public void onClick(DialogInterface arg, int which) {

        // Mapping by code: upgradeRequestCode logs Subscribe and calls purchaseSubscription, while
        // subscribeRequestCode logs Upgrade and buys the promo SKU.
        if (which == SubscriptionDialog.upgradeRequestCode) {

            Map<String, String> param = new HashMap<String, String>();
            param.put("button", "Subscribe");
            param.put("from_what", this.source);
            FlurryAnalytics.logEventWithParams(
                    "click_SubscriptionDialog",param);

            this.activity.purchaseSubscription(this.callback, this.source);

        } else if (which == SubscriptionDialog.subscribeRequestCode) {

            Map<String, String> param = new HashMap<String, String>();
            param.put("button", "Upgrade");
            param.put("from_what", this.source);
            FlurryAnalytics.logEventWithParams(
                    "click_SubscriptionDialog",param);

            // The SKU is read from the activity's getPromoSku at the moment of the click.
            this.activity.purchaseSku(this.callback, this.source,
                    this.activity.getPromoSku());

        } else if (which == R.id.btnRestore) {

            Map<String, String> param = new HashMap<String, String>();
            param.put("button", "Restore");
            param.put("from_what", this.source);
            FlurryAnalytics.logEventWithParams(
                    "click_SubscriptionDialog",param);

            // Restore logs its own label but hands the callback to showUpgradeDialogFor instead of
            // starting a purchase.
            this.activity.showUpgradeDialogFor(this.callback);
        }
    }
}
