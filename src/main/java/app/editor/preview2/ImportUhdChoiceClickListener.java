package app.editor.preview2;

import android.content.SharedPreferences;
import android.view.View;

import app.diagnostics.AsyncCallback;
import app.editor.items.VideoItem;
import app.ui.dialog.ConfirmDialog;

/**
 * Handles the "Use FHD" choice, then moves on to the conversion prompt.
 */
public class ImportUhdChoiceClickListener implements View.OnClickListener {
    public final ImportConversionHelper helper;
    public final ConfirmDialog dialog;
    public final SharedPreferences prefs;
    public final boolean toPip;
    public final VideoItem item;
    public final AsyncCallback callback;

    /**
     * @param helper The parent helper
     * @param dialog The dialog
     * @param prefs The preference of the editor
     * @param toPip Whether the clip is imported to PiP
     * @param item The target item
     * @param callback The callback of the parent
     */
    public ImportUhdChoiceClickListener(
            final ImportConversionHelper helper,
            final ConfirmDialog dialog,
            final SharedPreferences prefs,
            final boolean toPip,
            final VideoItem item,
            final AsyncCallback callback
    ) {
        this.helper = helper;
        this.dialog = dialog;
        this.prefs = prefs;
        this.toPip = toPip;
        this.item = item;
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        // The choice is stored only when the help tip box is not checked. It goes under the PiP
        // key or the main track key, depending on toPip.
        if (!this.dialog.isHelpTipChecked()) {
            String prefKey =
                    this.toPip
                            ? "FragmentTagVideoConversion_ImportUHDToPiP"
                            : "FragmentTagVideoConversion_ImportUHDToMaster";
            this.prefs.edit().putString(prefKey, "Use FHD").apply();
        }
        this.dialog.dismiss();
        ImportConversionHelper.promptConversionWith(this.helper, this.item, this.callback);
    }
}
