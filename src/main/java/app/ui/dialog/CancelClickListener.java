package app.ui.dialog;

import android.view.View;

/**
 * implementation of the {@link android.view.View.OnClickListener} interface that cancels the owning dialog when clicked.
 */
public class CancelClickListener implements View.OnClickListener
{
    public final ImportantAnnouncementDialog dialog;

    public CancelClickListener(ImportantAnnouncementDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v)
    {
        // Canceling rather than dismissing runs the dialog's cancel handling before it is
        // dismissed.
        dialog.getDialog().cancel();
    }

}
