package app.editor.preview2;

import android.content.SharedPreferences;
import android.view.View;

import app.diagnostics.AsyncCallback;
import app.editor.items.VideoItem;
import app.ui.dialog.ConfirmDialog;

/**
 * Handles the "Use UHD" choice for an import to the main track, then imports the original item.
 */
public class ImportUhdMasterClickListener implements View.OnClickListener {
    public final ImportConversionHelper helper;
    public final ConfirmDialog dialog;
    public final SharedPreferences prefs;
    public final VideoItem item;
    public final AsyncCallback callback;

    /**
     * @param helper The parent helper
     * @param dialog The dialog
     * @param prefs The preference of the editor
     * @param item The target item
     * @param callback The callback of the parent
     */
    public ImportUhdMasterClickListener(
            final ImportConversionHelper helper,
            final ConfirmDialog dialog,
            final SharedPreferences prefs,
            final VideoItem item,
            final AsyncCallback callback
    ) {
        this.helper = helper;
        this.dialog = dialog;
        this.prefs = prefs;
        this.item = item;
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        // The choice is stored under the main track key only when the help tip box is not checked.
        if (!this.dialog.isHelpTipChecked()) {
            prefs.edit()
                .putString("FragmentTagVideoConversion_ImportUHDToMaster", "Use UHD")
                .apply();
        }
        this.dialog.dismiss();
        ImportConversionHelper.useOriginalWith(this.helper, this.item, this.callback);
    }
}
