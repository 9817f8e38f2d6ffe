/*
 * Dismiss button of the rate reminder. If the rate data file exists, it writes a record of "3" and
 * the current time in milliseconds, then closes the dialog.
 */
package app.ui.dialog;

import android.view.View;

public class RateDismissClickListener implements View.OnClickListener {

    public final RateReminderDialog dialog;

    public RateDismissClickListener(RateReminderDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // When the file does not exist, nothing is written and the click only dismisses.
        if (RateReminderDialog.getRateDateFile().exists()) {
            String[] data = new String[] {"3", System.currentTimeMillis() + ""};
            RateReminderDialog.saveRateData(data);
        }
        dialog.dismiss();
    }
}
