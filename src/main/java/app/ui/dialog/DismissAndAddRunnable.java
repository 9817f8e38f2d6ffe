/*
 * Runnable that adds the captured items to an UpgradeDialog adapter and then closes any progress
 * HUD the dialog holds as its purchase listener.
 */
package app.ui.dialog;

import java.util.ArrayList;

public class DismissAndAddRunnable implements Runnable {
    public final UpgradeDialog loader;
    public final UpgradeDialog.ItemAdapter target;
    public final ArrayList items;

    public DismissAndAddRunnable(UpgradeDialog loader, UpgradeDialog.ItemAdapter target, ArrayList items) {
        this.loader = loader;
        this.target = target;
        this.items = items;
    }

    @Override
    public void run() {
        target.addAll(items);
        // Clearing the stored listener after dismissing it means a later run finds null and skips
        // the dismissal.
        if (UpgradeDialog.getPurchaseListener(this.loader) != null) {
            UpgradeDialog.getPurchaseListener(this.loader).dismiss();
            UpgradeDialog.storePurchaseListener(this.loader, (ProgressHud) null);
        }
    }
}
