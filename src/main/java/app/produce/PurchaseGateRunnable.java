package app.produce;

import app.ui.dialog.RemindPurchaseDialog;

import com.torletro.powerdirector.produce.ProduceActivity;

import java.util.ArrayList;

/**
 * With no purchase required, onProceed runs at once. Otherwise it is handed to the purchase
 * reminder's OK listener.
 */
public class PurchaseGateRunnable implements Runnable {
    public final ProduceActivity activity;
    public final boolean purchaseRequired;
    public final ArrayList files;
    public final Runnable onProceed;

    public PurchaseGateRunnable(ProduceActivity activity, boolean purchaseRequired, ArrayList files, Runnable onProceed) {
        this.activity = activity;
        this.purchaseRequired = purchaseRequired;
        this.files = files;
        this.onProceed = onProceed;
    }

    @Override
    public void run() {
        // Here onProceed runs directly only in the else branch; the purchase path depends on that
        // listener.
        if (purchaseRequired) {
            RemindPurchaseDialog purchaseDialog = new RemindPurchaseDialog();
            purchaseDialog.setCallback(activity);
            purchaseDialog.setItems(files);
            purchaseDialog.setOnRemindOkListener(new PostRunnableOnOkListener(this));
            purchaseDialog.show(activity.getFragmentManager(), "Produce PurchaseReminder Dialog");
        } else {
            onProceed.run();
        }
    }
}
