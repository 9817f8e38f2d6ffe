/*
 * A click listener that dismisses the given ConfirmDialog with state loss allowed and does nothing
 * else.
 */
package app.produce;

import android.view.View;

import app.ui.dialog.ConfirmDialog;

import com.torletro.powerdirector.produce.ProduceActivity;

public class DialogDismissClickListener implements View.OnClickListener {
    public final ProduceActivity activity;
    public final ConfirmDialog dialog;

    public DialogDismissClickListener(ProduceActivity activity, ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismissAllowingStateLoss();
    }
}
