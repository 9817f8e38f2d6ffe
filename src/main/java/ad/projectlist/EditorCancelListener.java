/*
 * Tells the parent ProjectPanel through notifyDismissedFor when the editor dialog is cancelled
 * rather than closed by a button.
 */
package ad.projectlist;

import android.content.DialogInterface;

public class EditorCancelListener implements DialogInterface.OnCancelListener {
    public final ProjectPanel parentpanel;

    public EditorCancelListener(ProjectPanel parentpanel) {
        this.parentpanel = parentpanel;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        ProjectPanel.notifyDismissedFor(parentpanel);
    }
}
