/*
 * When a dialog is cancelled, for example by back or an outside touch, the owning ProjectPanel is
 * told through notifyDismissedFor.
 */
package ad.projectlist;

import android.content.DialogInterface;

public class DialogCancelListener implements DialogInterface.OnCancelListener {
    public final ProjectPanel parentpanel;

    public DialogCancelListener(ProjectPanel parentpanel) {
        this.parentpanel = parentpanel;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        ProjectPanel.notifyDismissedFor(parentpanel);
    }
}
