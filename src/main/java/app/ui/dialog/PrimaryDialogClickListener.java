/*
 * Primary button handler for MessageDialogFragment. It runs the OK listener first and only then
 * cancels the dialog.
 */
package app.ui.dialog;

import android.view.View;

public class PrimaryDialogClickListener implements View.OnClickListener
{
    public final MessageDialogFragment owner;

    public PrimaryDialogClickListener(MessageDialogFragment owner)
    {
        this.owner = owner;
    }

    public void onClick(View view)
    {
        MessageDialogFragment.getOkListener(owner).onClick();
        owner.getDialog().cancel();
    }
}
