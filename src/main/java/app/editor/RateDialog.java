package app.editor;

import com.torletro.powerdirector.EditorActivity;

import app.ui.dialog.RateReminderDialog;

/**
 * Posted after a production ends well: asks for a rating when the reminder's rules allow it.
 */
public class RateDialog implements Runnable {
    public final EditorActivity activity;

    public RateDialog(EditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.isFinishing() || !RateReminderDialog.shouldShowRateReminder()) {
            return;
        }
        new RateReminderDialog().show(activity.getFragmentManager(), RateReminderDialog.class.getSimpleName());
    }
}
