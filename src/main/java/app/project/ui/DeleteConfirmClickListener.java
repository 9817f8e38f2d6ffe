/*
 * Confirm button of the video delete dialog. It deletes the videos selected in the lister through
 * the owning VideoDeleteDialog, then dismisses the alert.
 */
package app.project.ui;

import android.app.AlertDialog;
import android.view.View;

public class DeleteConfirmClickListener implements View.OnClickListener {
    public final VideoDeleteDialog deleteDialog;
    public final AlertDialog alertDialog;

    public DeleteConfirmClickListener(VideoDeleteDialog deleteDialog, AlertDialog alertDialog) {
        this.deleteDialog = deleteDialog;
        this.alertDialog = alertDialog;
    }

    @Override
    public void onClick(View v) {
        VideoDeleteDialog.deleteSelectedVideosFor(this.deleteDialog);
        this.alertDialog.dismiss();
    }
}
