/*
 * OK button handler for StorageRemindDialog. It cancels the dialog, then passes the dialog and the
 * OK button's id to the dialog's listener if one is set.
 */
package app.ui.dialog;

import android.view.View;

import com.torletro.powerdirector.DRA140414_02.R;

public class StorageRemindOkListener implements View.OnClickListener
{
    public final StorageRemindDialog dialog;

    public StorageRemindOkListener(StorageRemindDialog dialog)
    {
        this.dialog = dialog;
    }

    public void onClick(View view)
    {
        dialog.getDialog().cancel();
        if (StorageRemindDialog.getListener(dialog) != null) {
            StorageRemindDialog.getListener(dialog).onClick(dialog.getDialog(), R.id.btn_remind_ok);
        }
    }
}
