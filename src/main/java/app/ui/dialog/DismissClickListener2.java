/*
 * Click handler that dismisses the ConfirmDialog passed at construction, whichever view was
 * clicked.
 */
package app.ui.dialog;

import android.view.View;

public class DismissClickListener2 implements View.OnClickListener {
    public final AdProgressDialog parent;
    public final ConfirmDialog dialog;

    public DismissClickListener2(AdProgressDialog parent, ConfirmDialog dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        this.dialog.dismiss();
    }
}
