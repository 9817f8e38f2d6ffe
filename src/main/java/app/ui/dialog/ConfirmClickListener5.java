/*
 * Confirm handler for a FadeDialog: it runs FadeDialog.notifyApply before dismiss, so the apply
 * step happens while the dialog is still open.
 */
package app.ui.dialog;

import android.view.View;

public class ConfirmClickListener5 implements View.OnClickListener {

    public final FadeDialog dialog;

    public ConfirmClickListener5(final FadeDialog dialog) {
        this.dialog = dialog;
    }


    @Override
    public void onClick(View v) {
        FadeDialog.notifyApply(dialog);
        dialog.dismiss();
    }
}
