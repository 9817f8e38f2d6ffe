/*
 * A click listener that dismisses the given ConfirmDialog and then finishes the produce activity.
 */
package app.produce;

import android.view.View;

import app.ui.dialog.ConfirmDialog;

import com.torletro.powerdirector.produce.ProduceActivity;

public class DismissAndFinishListener implements View.OnClickListener{
    public final ProduceActivity activity;
    public final ConfirmDialog dialog;

    public DismissAndFinishListener(ProduceActivity activity, ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before the activity finishes, so the dialog is not left attached
        // to an activity that is closing.
        dialog.dismissAllowingStateLoss();
        activity.finish();
    }
}
