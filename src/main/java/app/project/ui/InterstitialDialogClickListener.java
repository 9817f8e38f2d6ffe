/*
 * Handles button clicks from the interstitial free-trial purchase dialog. For each recognised
 * button it logs an analytics event that names the button and the source screen, then starts a
 * purchase or a restore on the store activity. Purchase requests get a new DialogResultCallback
 * that wraps this listener. A restore uses the callback given at construction.
 */
package app.project.ui;

import android.content.DialogInterface;

import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.project.StoreLibraryActivity;

import app.ui.dialog.InterstitialTrialDialog;
import app.diagnostics.AsyncCallback;
import app.iap.FlurryAnalytics;

import java.util.HashMap;
import java.util.Map;

public class InterstitialDialogClickListener implements DialogInterface.OnClickListener
{
    public final StoreLibraryActivity storeActivity;
    public final AsyncCallback callback;
    public final InterstitialTrialDialog trialDialog;
    /**
     * Source label sent with every analytics event and passed on to the purchase and restore
     * calls.
     */
    public final String fromWhat;

    public InterstitialDialogClickListener(StoreLibraryActivity activity, AsyncCallback callback, InterstitialTrialDialog dialog, String fromWhat)
    {
        this.storeActivity = activity;
        this.callback = callback;
        this.trialDialog = dialog;
        this.fromWhat = fromWhat;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // Built on every click, even for button values that match no branch and so do nothing.
        AsyncCallback resultCallback = new DialogResultCallback(this);
        // The three subscription codes 5203, 5204 and 5205 each log their own button label. Each
        // code is forwarded unchanged as the purchase request code, so the store activity receives
        // the same value the dialog reported.
        if (which == 5203) {
            Map<String, String> map = new HashMap<>();
            map.put("button", "Subscribe Monthly");
            map.put("from_what", fromWhat);
            FlurryAnalytics.logEventWithParams("click_InterstitialFreeTrialIAPDialog", map);
            storeActivity.purchaseForRequestCode(resultCallback, fromWhat, which);
        }else if(which == 5204){
            Map<String, String> map = new HashMap<>();
            map.put("button", "Subscribe Quarterly");
            map.put("from_what", fromWhat);
            FlurryAnalytics.logEventWithParams("click_InterstitialFreeTrialIAPDialog", map);
            storeActivity.purchaseForRequestCode(resultCallback, fromWhat, which);
        } else if(which == 5205) {
            Map<String, String> map = new HashMap<>();
            map.put("button", "Subscribe Yearly");
            map.put("from_what", fromWhat);
            FlurryAnalytics.logEventWithParams("click_InterstitialFreeTrialIAPDialog", map);
            storeActivity.purchaseForRequestCode(resultCallback, fromWhat, which);
        } else if (which == R.id.btnRestore) {
            Map<String, String> map = new HashMap<>();
            map.put("button", "Restore");
            map.put("from_what", fromWhat);
            FlurryAnalytics.logEventWithParams("click_InterstitialFreeTrialIAPDialog", map);
            storeActivity.restorePurchase(callback, fromWhat);
        }
    }
}
