/*
 * Calls the restore dialog's confirm callback, then dismisses the dialog, so the listener runs
 * while the dialog is still showing.
 */
package app.ui.dialog;

import android.view.View;

public class RestoreApplyClickListener implements View.OnClickListener {

    public final RestoreProjectDialog dialog;

    public RestoreApplyClickListener(RestoreProjectDialog dialog) { this.dialog = dialog; }

    @Override
    public void onClick(View view) {
        RestoreProjectDialog.apply(dialog);
        dialog.dismiss();
    }
}
