/*
 * Closes the given dialog when a button is clicked. A plain dismiss() does not fire the dialog's
 * OnCancelListener.
 */
package ad.projectlist;

import android.app.AlertDialog;
import android.view.View;

public class DialogDismissListener implements View.OnClickListener {
    public final ProjectPanel parentpanel;
    public final AlertDialog dialog;

    public DialogDismissListener(ProjectPanel parentpanel, AlertDialog dialog) {
        this.parentpanel = parentpanel;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View button) {
        dialog.dismiss();
    }
}
