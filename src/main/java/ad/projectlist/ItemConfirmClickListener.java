/*
 * Confirms the delete dialog. It passes the bound item to the panel's delete handler and then
 * closes the dialog.
 */
package ad.projectlist;

import android.app.AlertDialog;
import android.view.View;

import app.project.ui.ClipInfo;

public class ItemConfirmClickListener implements View.OnClickListener {
    public final ProjectPanel parentpanel;
    public final ClipInfo item;
    public final AlertDialog deleteDialog;

    public ItemConfirmClickListener(ProjectPanel parentpanel, ClipInfo item, AlertDialog deleteDialog) {
        this.parentpanel = parentpanel;
        this.item = item;
        this.deleteDialog = deleteDialog;
    }

    @Override
    public void onClick(View button) {
        // The delete is reported before dismiss(), so the panel has the item before the dialog
        // goes away.
        ProjectPanel.notifyDeleteFor(parentpanel, item);
        deleteDialog.dismiss();
    }
}
