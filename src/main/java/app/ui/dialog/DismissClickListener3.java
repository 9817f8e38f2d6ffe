/*
 * Dismisses the ConfirmDialog on click with dismissAllowingStateLoss, so it still works after the
 * host's state has been saved.
 */
package app.ui.dialog;

import android.view.View;

public class DismissClickListener3 implements View.OnClickListener {

    private final ConfirmDialog dialog;

    DismissClickListener3(ConfirmDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismissAllowingStateLoss();
    }

}
