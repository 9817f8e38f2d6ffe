/*
 * Click handler for the upgrade dialog's purchase button. When a negative listener is set, it logs
 * a doPurchase event with the source and sku, using the default sku if none is set, and forwards
 * the click with the btnOkText id as the which value. The dialog is dismissed in every case.
 */
package app.ui.dialog;

import android.view.View;

import app.iap.Analytics;
import com.torletro.powerdirector.DRA140414_02.R;

public class PurchaseClickListener implements View.OnClickListener {

    public final UpgradeDialog owner;

    public PurchaseClickListener(UpgradeDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (UpgradeDialog.getNegativeListener(owner) != null) {
            Analytics.logEvent("IAP", "IAPDialog", "doPurchase", UpgradeDialog.getFromWhat(owner),
                    "sku=" + (UpgradeDialog.getSku(owner) != null ? UpgradeDialog.getSku(owner) : owner.getDefaultSku()));
            UpgradeDialog.getNegativeListener(owner).onClick
                    (owner.getDialog(), R.id.btnOkText);
        }
        owner.getDialog().dismiss();
    }
}
