/*
 * Apply-button click handler: saves the transition dialog's edited options, which reaches any
 * apply listener, and only then dismisses the dialog.
 */
package app.ui.dialog;

import android.view.View;

public class ApplyClickListener2 implements View.OnClickListener
{
    public final TransitionOptionsDialog dialog;

    public ApplyClickListener2(TransitionOptionsDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v)
    {
        TransitionOptionsDialog.applyOptions(dialog);
        dialog.dismiss();
    }

}
