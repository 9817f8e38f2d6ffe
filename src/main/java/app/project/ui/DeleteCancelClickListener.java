/*
 * Cancel button of the video delete dialog. It only dismisses the alert, and the selected videos
 * stay as they are.
 */
package app.project.ui;

import android.app.AlertDialog;
import android.view.View;

public class DeleteCancelClickListener implements View.OnClickListener {
    public final VideoDeleteDialog deleteDialog;
    public final AlertDialog alertDialog;

    public DeleteCancelClickListener(VideoDeleteDialog deleteDialog, AlertDialog alertDialog) {
        this.deleteDialog = deleteDialog;
        this.alertDialog = alertDialog;
    }

    @Override
    public void onClick(View v) {
        this.alertDialog.dismiss();
    }
}
