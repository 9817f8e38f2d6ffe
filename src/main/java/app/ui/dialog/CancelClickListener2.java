/*
 * Handles a click by cancelling the Dialog owned by the given SubscriptionDialog, so cancel
 * handling runs rather than a plain dismiss.
 */
package app.ui.dialog;

import android.view.View;

public class CancelClickListener2 implements View.OnClickListener {

    public final SubscriptionDialog dialog;

    public CancelClickListener2(SubscriptionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        this.dialog.getDialog().cancel();
    }
}
