/*
 * Click handler for the interstitial free-trial purchase dialog. Each recognised button logs
 * click_InterstitialFreeTrialIAPDialog, with a _policy suffix when usePolicy is set, along with
 * the button label and source, then starts the matching purchase. Results go through an
 * InterstitialResultCallback, which reads this listener's callback and dialog.
 */
package app.editor;

import android.content.DialogInterface;

import app.diagnostics.AsyncCallback;
import app.ui.dialog.InterstitialTrialDialog;
import app.iap.FlurryAnalytics;

import com.torletro.powerdirector.DRA140414_02.R;

import java.util.HashMap;
import java.util.Map;

public class PurchaseDialogListener implements DialogInterface.OnClickListener {

    public final BaseActivity owner;
    public final InterstitialTrialDialog iapCatalog;
    public final AsyncCallback callback;
    public final boolean usePolicy;
    public final String fromWhat;

    public PurchaseDialogListener(BaseActivity owner, InterstitialTrialDialog iapCatalog, AsyncCallback callback, boolean usePolicy, String fromWhat) {
        this.owner = owner;
        this.iapCatalog = iapCatalog;
        this.callback = callback;
        this.usePolicy = usePolicy;
        this.fromWhat = fromWhat;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // All three prices are read first because purchaseByRequestCode receives every price along
        // with the button id.
        String monthly = iapCatalog.getMonthlyPrice();
        String quarterly = iapCatalog.getQuarterlyPrice();
        String yearly = iapCatalog.getYearlyPrice();

        // One relay serves all three subscribe paths, tying results back to callback and
        // iapCatalog.
        InterstitialResultCallback interstitialResultCallback = new InterstitialResultCallback(this);

        String eventName = "click_InterstitialFreeTrialIAPDialog";

        if (usePolicy) {
            eventName += "_policy";
        }

        // 5203, 5204 and 5205 are paired with the monthly, quarterly and yearly labels, and which
        // is forwarded as the request code.
        if (which == 5203) {
            Map<String, String> eventParam = new HashMap<>();
            eventParam.put("button", "Subscribe Monthly");
            eventParam.put("from_what", fromWhat);

            FlurryAnalytics.logEventWithParams(eventName, eventParam);

            owner.purchaseByRequestCode(interstitialResultCallback, fromWhat, which, monthly, quarterly, yearly);
        } else if (which == 5204) {
            Map<String, String> eventParam = new HashMap<>();
            eventParam.put("button", "Subscribe Quarterly");
            eventParam.put("from_what", fromWhat);

            FlurryAnalytics.logEventWithParams(eventName, eventParam);

            owner.purchaseByRequestCode(interstitialResultCallback, fromWhat, which, monthly, quarterly, yearly);
        } else if (which == 5205) {
            Map<String, String> eventParam = new HashMap<>();
            eventParam.put("button", "Subscribe Yearly");
            eventParam.put("from_what", fromWhat);

            FlurryAnalytics.logEventWithParams(eventName, eventParam);

            // Only the yearly button checks usePolicy; when it is set, the yearly SKU is bought
            // directly through purchaseSku.
            if (usePolicy) {
                owner.purchaseSku(interstitialResultCallback, fromWhat, yearly);
            } else {
                owner.purchaseByRequestCode(interstitialResultCallback, fromWhat, which, monthly, quarterly, yearly);
            }
        } else if (which == R.id.btnRestore) {
            Map<String, String> eventParam = new HashMap<>();
            eventParam.put("button", "Restore");
            eventParam.put("from_what", fromWhat);

            FlurryAnalytics.logEventWithParams(eventName, eventParam);

            owner.showUpgradeDialogFor(callback);
        }
    }
}
