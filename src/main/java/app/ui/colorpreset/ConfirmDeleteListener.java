/*
 * Handles the OK button of the delete dialog: it asks the adapter to delete the group's folder and
 * row, then dismisses the dialog whether or not the delete succeeded.
 */
package app.ui.colorpreset;

import android.app.AlertDialog;
import android.view.View;

public class ConfirmDeleteListener implements View.OnClickListener {
    public final ColorPresetAdapter adapter;
    public final ColorPresetGroupItem group;
    public final AlertDialog dialog;

    public ConfirmDeleteListener(ColorPresetAdapter adapter, ColorPresetGroupItem group, AlertDialog dialog) {
        this.adapter = adapter;
        this.group = group;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        ColorPresetAdapter.delegateDelete(adapter, group);
        dialog.dismiss();
    }
}
