/*
 * Applies a save location picked from the list that StorageLocationClickListener builds, then
 * updates the row's label. When ProduceSettingsDialog.checkSecondaryStorage returns true, it also
 * asks the system for a document tree.
 */
package app.ui.dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import app.produce.profile.ProduceFiles;
import com.torletro.powerdirector.DRA140414_02.R;

public class LocationDialogClickListener implements DialogInterface.OnClickListener {
    public final StorageLocationClickListener owner;

    public LocationDialogClickListener(final StorageLocationClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        final TextView locationValue = (TextView) owner.anchor.findViewById(R.id.settings_save_location_value);
        for (ProduceFiles value : ProduceFiles.values()) {
            if (value.getId() == which) {
                ProduceSettingsDialog host = owner.host;
                // The old location goes into pendingLocation first, so it stays available after
                // saveLocation is overwritten.
                host.pendingLocation = owner.host.saveLocation;
                host.saveLocation = value;
            }
        }
        locationValue.setText(owner.host.saveLocation.getNameResId());
        if (ProduceSettingsDialog.checkSecondaryStorage(owner.host)) {
            // The directory the user picks is returned to the host activity's onActivityResult
            // with request code 610, and the flag asks for a URI permission that can be persisted.
            final Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            intent.setFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            owner.host.getActivity().startActivityForResult(intent, 610);
        }
    }
}
