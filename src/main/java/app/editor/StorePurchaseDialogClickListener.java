/*
 * Button handler for the free-trial purchase dialog. Each of the three purchase codes logs a
 * click_InterstitialFreeTrialIAPDialog event naming its subscription button and source, then
 * starts that purchase. The restore button logs the same event and restores purchases, and any
 * other value does nothing.
 */
package app.editor;

import android.content.DialogInterface;

import app.diagnostics.AsyncCallback;
import app.iap.FlurryAnalytics;
import app.ui.dialog.InterstitialTrialDialog;

import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.StorePageActivity;

import java.util.HashMap;
import java.util.Map;

public class StorePurchaseDialogClickListener implements DialogInterface.OnClickListener {

    public final StorePageActivity activity;
    public final AsyncCallback callback;
    public final InterstitialTrialDialog dialog;
    public final String fromWhat;

    public StorePurchaseDialogClickListener(StorePageActivity activity, AsyncCallback callback, InterstitialTrialDialog dialog, String fromWhat) {
        this.activity = activity;
        this.callback = callback;
        this.dialog = dialog;
        this.fromWhat = fromWhat;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Purchases report through this wrapper, which also closes the dialog on success. Restore
        // uses the caller's callback directly, so that path does not close the dialog.
        AsyncCallback callback2 = new StorePurchaseCallback2(this);
        // The which argument carries a request code rather than a standard dialog button constant,
        // and the same value is passed on to purchaseForRequestCode.
        if (i == 5203) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("button", "Subscribe Monthly");
            params.put("from_what", fromWhat);
            FlurryAnalytics.logEventWithParams("click_InterstitialFreeTrialIAPDialog",
                    params);

            this.activity.purchaseForRequestCode(callback2, this.fromWhat, i);
        } else if (i == 5204) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("button", "Subscribe Quarterly");
            params.put("from_what", fromWhat);
            FlurryAnalytics.logEventWithParams("click_InterstitialFreeTrialIAPDialog",
                    params);

            this.activity.purchaseForRequestCode(callback2, this.fromWhat, i);
        } else if (i == 5205) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("button", "Subscribe Yearly");
            params.put("from_what", fromWhat);
            FlurryAnalytics.logEventWithParams("click_InterstitialFreeTrialIAPDialog",
                    params);

            this.activity.purchaseForRequestCode(callback2, this.fromWhat, i);
        } else if (i == R.id.btnRestore) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("button", "Restore");
            params.put("from_what", fromWhat);
            FlurryAnalytics.logEventWithParams("click_InterstitialFreeTrialIAPDialog",
                    params);

            this.activity.restorePurchase(this.callback, this.fromWhat);
        }
    }
}
