/*
 * Shows the estimated output size before producing, optionally preceded by a purchase reminder
 * whose OK button then opens the size dialog through ReminderOkListener.
 */
package app.produce;

import app.ui.dialog.RemindPurchaseDialog;
import app.ui.dialog.StorageRemindDialog;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.produce.ProduceActivity;

import java.util.ArrayList;

public class ProduceSizeReminder implements Runnable {
    public final ProduceActivity activity;
    public final long sizeBytes;
    public final boolean purchaseRequired;
    public final ArrayList selectedFiles;

    public ProduceSizeReminder(ProduceActivity activity, long sizeBytes, boolean purchaseRequired, ArrayList selectedFiles) {
        this.activity = activity;
        this.sizeBytes = sizeBytes;
        this.purchaseRequired = purchaseRequired;
        this.selectedFiles = selectedFiles;
    }

    @Override
    public void run() {
        // Returns without showing either dialog when isActiveForAds() is false.
        if (!activity.isActiveForAds()) return;
        final StorageRemindDialog reminderDialog = new StorageRemindDialog();
        // The size is truncated to one decimal in MB: 5,505,024 bytes times 10 gives 55,050,240,
        // divided by 1024 twice gives 52.5, the int cast gives 52, and dividing by 10.0 shows 5.2
        // MB.
        reminderDialog.setMessage(App.getFormattedString(R.string.estimated_file_size, new Object[]{(int) (sizeBytes * 10.0 / 1024.0 / 1024.0) / 10.0 + " MB"}));
        reminderDialog.setListener(new NoOpClickListener(this));
        // When a purchase is required only the purchase dialog is shown here; the size dialog
        // waits for that dialog's OK click.
        if (purchaseRequired) {
            RemindPurchaseDialog purchaseDialog = new RemindPurchaseDialog();
            purchaseDialog.setCallback(activity);
            purchaseDialog.setItems(selectedFiles);
            purchaseDialog.setOnRemindOkListener(new ReminderOkListener(this, reminderDialog));
            purchaseDialog.show(activity.getFragmentManager(), "Produce PurchaseReminder Dialog");
        } else {
            reminderDialog.show(activity.getFragmentManager(), "Produce StorageReminder Dialog");
        }
    }
}
