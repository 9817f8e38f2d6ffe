package app.ui.dialog;

import android.view.View;

/**
 * implementation of the {@link android.view.View.OnClickListener} interface that cancels the produce settings dialog when clicked.
 */
public class DialogCancelClickListener implements View.OnClickListener
{
    public final ProduceSettingsDialog dialog;

    public DialogCancelClickListener(ProduceSettingsDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v)
    {
        // Cancels without storing any selection, so the saved settings stay unchanged.
        dialog.getDialog().cancel();
    }
}
