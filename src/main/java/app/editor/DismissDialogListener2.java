/*
 * Button listener that closes a post-purchase dialog with a plain dismiss. The dialog is shown
 * from a BaseActivity.
 */
package app.editor;

import android.view.View;

import app.ui.dialog.PostPurchaseDialog;

public class DismissDialogListener2 implements View.OnClickListener {
    public final BaseActivity owner;
    public final PostPurchaseDialog dialog;

    public DismissDialogListener2(BaseActivity owner, PostPurchaseDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
