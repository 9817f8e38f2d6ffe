/*
 * Dismisses the preview dialog on a button click. Because dismiss() is not a cancel, any cancel
 * listener on that dialog is not run.
 */
package ad.projectlist;

import android.app.AlertDialog;
import android.view.View;

public class DismissClickListener implements View.OnClickListener {
    public final ProjectPanel parentpanel;
    public final AlertDialog previewDialog;

    public DismissClickListener(ProjectPanel parentpanel, AlertDialog previewDialog) {
        this.parentpanel = parentpanel;
        this.previewDialog = previewDialog;
    }

    @Override
    public void onClick(View button) {
        previewDialog.dismiss();
    }
}
