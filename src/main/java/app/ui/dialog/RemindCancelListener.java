package app.ui.dialog;

import android.view.View;

import com.torletro.powerdirector.DRA140414_02.R;

/**
 * OK of the permission reminder: the dialog is cancelled, then the OK listener is told, with the
 * button's view id as "which", as the other reminder dialogs do.
 */
public class RemindCancelListener implements View.OnClickListener {
    public final RemindPermissionDialog dialog;

    public RemindCancelListener(RemindPermissionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.getDialog().cancel();
        if (RemindPermissionDialog.getOkListener(dialog) != null) {
            RemindPermissionDialog.getOkListener(dialog).onClick(dialog.getDialog(), R.id.btn_remind_ok);
        }
    }
}
