/*
 * Secondary button handler for MessageDialogFragment. It runs the cancel listener first, then
 * cancels the dialog.
 */
package app.ui.dialog;

import android.view.View;

public class SecondaryDialogClickListener implements View.OnClickListener
{
    public final MessageDialogFragment owner;

    public SecondaryDialogClickListener(MessageDialogFragment owner)
    {
        this.owner = owner;
    }

    public void onClick(View view)
    {
        MessageDialogFragment.getCancelListener(owner).onClick();
        owner.getDialog().cancel();
    }
}
