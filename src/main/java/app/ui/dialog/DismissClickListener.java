/*
 * Click handler that closes its TransitionOptionsDialog through dismiss, whatever view was
 * clicked.
 */
package app.ui.dialog;

import android.view.View;

public class DismissClickListener implements View.OnClickListener {
    public final TransitionOptionsDialog dialog;

    public DismissClickListener(TransitionOptionsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
