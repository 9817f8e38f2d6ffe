/*
 * Cancel button handler for StorageRemindDialog. It cancels the dialog without calling the
 * dialog's listener.
 */
package app.ui.dialog;

import android.view.View;

public class StorageRemindCancelListener implements View.OnClickListener
{
    public final StorageRemindDialog dialog;

    public StorageRemindCancelListener(StorageRemindDialog dialog)
    {
        this.dialog = dialog;
    }

    public void onClick(View view)
    {
        dialog.getDialog().cancel();
    }
}
