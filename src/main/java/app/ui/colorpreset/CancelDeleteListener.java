/*
 * Click handler for the Cancel button of the preset pack delete dialog; it only dismisses the
 * dialog and leaves the group and its files untouched.
 */
package app.ui.colorpreset;

import android.app.AlertDialog;
import android.view.View;

public class CancelDeleteListener implements View.OnClickListener {
    public final ColorPresetAdapter adapter;
    public final AlertDialog dialog;

    public CancelDeleteListener(ColorPresetAdapter adapter, AlertDialog dialog) {
        this.adapter = adapter;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
