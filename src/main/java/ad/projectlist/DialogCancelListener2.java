/*
 * Cancel-button handler for the save-as dialog: it dismisses and then cancels the dialog, and
 * because AlertDialog still sends its cancel message after a dismiss, the EditorCancelListener
 * that showSaveAsDialog sets also runs.
 */
package ad.projectlist;

import android.app.AlertDialog;
import android.view.View;

public class DialogCancelListener2 implements View.OnClickListener {
    public final ProjectPanel panel;
    public final AlertDialog dialog;

    public DialogCancelListener2(ProjectPanel panel, AlertDialog dialog) {
        this.panel = panel;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        this.dialog.dismiss();
        this.dialog.cancel();
    }
}
