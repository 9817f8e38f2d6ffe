/*
 * Forwards an OK click to the PresetDialog's button listener, passing R.id.btnOkText as the which
 * argument, then dismisses the dialog whether or not a listener was set.
 */
package app.ui.dialog;

import android.content.DialogInterface;
import android.view.View;

import com.torletro.powerdirector.DRA140414_02.R;

public class OkClickListener implements View.OnClickListener {
    public final PresetDialog dialog;

    public OkClickListener(PresetDialog dialog) {
        this.dialog = dialog;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        if (PresetDialog.getButtonListener(dialog) != null) {
            DialogInterface.OnClickListener buttonListener = PresetDialog.getButtonListener(dialog);
            buttonListener.onClick(dialog.getDialog(), R.id.btnOkText);
        }
        dialog.getDialog().dismiss();
    }
}
