/*
 * Button of the rate reminder that opens the store. It first writes the "3" and timestamp record,
 * but only when the rate data path is an existing regular file. It then queues RateAppRunnable on
 * the main thread and closes the dialog.
 */
package app.ui.dialog;

import android.view.View;

import com.torletro.powerdirector.App;

public class RateLaterClickListener implements View.OnClickListener {

    public final RateReminderDialog dialog;

    public RateLaterClickListener(RateReminderDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (RateReminderDialog.getRateDateFile().isFile() && RateReminderDialog.getRateDateFile().exists()) {
            RateReminderDialog.saveRateData(new String[] {"3", System.currentTimeMillis() + ""});
        }
        // The store is opened through the main-thread queue, so it runs after this click handler
        // and the dismiss below.
        App.runOnMainThread(new RateAppRunnable(this));
        dialog.dismiss();
    }
}
