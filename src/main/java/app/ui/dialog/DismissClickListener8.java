/*
 * Click handler that dismisses a ReverseDialog without calling ReverseDialog.notifyApply, unlike
 * ConfirmDismissClickListener.
 */
package app.ui.dialog;

import android.view.View;

public class DismissClickListener8 implements View.OnClickListener {
    public final ReverseDialog dialog;

    public DismissClickListener8(final ReverseDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
