/*
 * Calls the restore dialog's cancel callback, then dismisses the dialog, so the listener runs
 * before the dialog closes.
 */
package app.ui.dialog;

import android.view.View;

public class RestoreCancelClickListener implements View.OnClickListener {

    public final RestoreProjectDialog dialog;

    public RestoreCancelClickListener(RestoreProjectDialog dialog) { this.dialog = dialog; }

    @Override
    public void onClick(View view) {
        RestoreProjectDialog.cancel(dialog);
        dialog.dismiss();
    }
}
