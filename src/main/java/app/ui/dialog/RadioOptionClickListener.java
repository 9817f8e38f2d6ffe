/*
 * Click handler for radio options that logs the clicked button's id, reports it to the dialog's
 * positive listener and dismisses the dialog.
 */
package app.ui.dialog;

import android.util.Log;
import android.view.View;
import android.widget.RadioButton;

public class RadioOptionClickListener implements View.OnClickListener {
    public final ProduceSettingsDialog2 dialog;

    public RadioOptionClickListener(ProduceSettingsDialog2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        RadioButton radioButton = (RadioButton) view;
        int id = radioButton.getId();
        Log.d("Settings", "onClick id = " + id);
        // The listener receives null as its DialogInterface and the view id, not a list index, as
        // its which value; the cast above requires the clicked view to be a RadioButton.
        ProduceSettingsDialog2.getPositiveListener(this.dialog).onClick(null, id);
        this.dialog.dismiss();
    }
}
