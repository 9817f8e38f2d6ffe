/*
 * Confirm-button handler for the produce settings dialog: cancels it, stores the chosen storage,
 * bitrate and frame rate, tells the optional save listener, and keeps persistent read and write
 * access to a picked custom URI when secondary storage is used.
 */
package app.ui.dialog;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import app.util.SettingsStore;
import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;

public class ConfirmClickListener implements View.OnClickListener
{
    public final ProduceSettingsDialog dialog;

    public ConfirmClickListener(ProduceSettingsDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v)
    {
        dialog.getDialog().cancel();

        // apply the settings
        SettingsStore.setString("current_storage_id", dialog.saveLocation.getSelectedValue(), dialog.getActivity());
        SettingsStore.setInt("current_bitrate_id", dialog.bitrate.getId(), dialog.getActivity());
        SettingsStore.setInt("current_frame_rate", dialog.frameRate.getValue(), dialog.getActivity());
        // The listener gets R.id.btn_ok as the button argument and runs after the settings above
        // are written, so it can read the new values.
        if (ProduceSettingsDialog.getSaveListener(dialog) != null)
            ProduceSettingsDialog.getSaveListener(dialog).onClick(dialog.getDialog(), R.id.btn_ok);

        if (ProduceSettingsDialog.checkSecondaryStorage(dialog) && dialog.customUri != null) {
            // If this throws, the error is only logged and the storage URI is not toggled, since
            // the toggle sits in the same try.
            try {
                // set to custom storage location
                App.getAppContext().getContentResolver().takePersistableUriPermission(dialog.customUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                App.toggleSecondaryStorageUri(dialog.customUri.toString());
            } catch (Exception e) {
                Log.e(ProduceSettingsDialog.TAG, "take persistable uri permission failed: " + e.toString());
            }
        }
    }
}
