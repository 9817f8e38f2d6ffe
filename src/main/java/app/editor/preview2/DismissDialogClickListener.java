/*
 * Click listener that dismisses the ConfirmDialog given at construction whenever its view is
 * clicked; the clicked view itself is not used.
 */
package app.editor.preview2;

import android.view.View;

import app.ui.dialog.ConfirmDialog;

public class DismissDialogClickListener implements View.OnClickListener {
    public final UnitHandler controller;
    public final ConfirmDialog dialog;

    public DismissDialogClickListener(UnitHandler controller, ConfirmDialog dialog) {
        this.controller = controller;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
