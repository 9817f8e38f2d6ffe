package app.produce;

import android.content.DialogInterface;

import app.ui.dialog.StorageRemindDialog;

import com.torletro.powerdirector.DRA140414_02.R;

/**
 * Shows the storage reminder after the purchase reminder, but only when the reported value equals
 * btn_remind_ok. Any other value does nothing.
 */
public class ReminderOkListener implements DialogInterface.OnClickListener {
    public final ProduceSizeReminder owner;
    public final StorageRemindDialog reminderDialog;

    public ReminderOkListener(ProduceSizeReminder owner, StorageRemindDialog reminderDialog) {

        this.owner = owner;
        this.reminderDialog = reminderDialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == R.id.btn_remind_ok) {
            reminderDialog.show(owner.activity.getFragmentManager(), "Produce StorageReminder Dialog");
        }
    }
}
