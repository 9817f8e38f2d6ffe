/*
 * Click handler for the upgrade dialog. OK logs an "Upgrade" click and buys the owner's promo SKU.
 * Restore logs a "Restore" click and calls showUpgradeDialogFor, and other buttons are ignored.
 * Both logged events carry the source, and both paths pass the same callback on.
 */
package app.editor;

import android.content.DialogInterface;

import app.diagnostics.AsyncCallback;
import app.iap.FlurryAnalytics;

import com.torletro.powerdirector.DRA140414_02.R;

import java.util.HashMap;
import java.util.Map;

public class UpgradeDialogListener implements DialogInterface.OnClickListener {

    public final BaseActivity owner;
    public final String fromWhat;
    public final AsyncCallback callback;

    public UpgradeDialogListener(BaseActivity owner, String fromWhat, AsyncCallback callback) {
        this.owner = owner;
        this.fromWhat = fromWhat;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == R.id.btnOkText) {
            Map<String, String> eventParam = new HashMap<>();
            eventParam.put("button", "Upgrade");
            eventParam.put("from_what", fromWhat);

            FlurryAnalytics.logEventWithParams("click_UpgradeDialog", eventParam);

            // The SKU is read from getPromoSku at click time, not when the listener is built.
            owner.purchaseSku(callback, fromWhat, owner.getPromoSku());
        } else if (which == R.id.btnRestore) {
            Map<String, String> eventParam = new HashMap<>();
            eventParam.put("button", "Restore");
            eventParam.put("from_what", fromWhat);

            FlurryAnalytics.logEventWithParams("click_UpgradeDialog", eventParam);

            owner.showUpgradeDialogFor(callback);
        }
    }
}
