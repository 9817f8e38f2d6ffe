/*
 * Closes the given confirm dialog when the attached view is clicked; nothing else runs, so no
 * callback is notified and the stored helper is not used.
 */
package app.editor.preview2;

import android.view.View;

import app.ui.dialog.ConfirmDialog;

public class DismissClickListener implements View.OnClickListener {
    public final ImportConversionHelper helper;
    public final ConfirmDialog dialog;

    /**
     * @param helper The parent helper
     * @param dialog The dialog
     */
    public DismissClickListener(final ImportConversionHelper helper, final ConfirmDialog dialog) {
        this.helper = helper;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        this.dialog.dismiss();
    }
}
