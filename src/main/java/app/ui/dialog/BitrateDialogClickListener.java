/*
 * Applies the bitrate picked in the options dialog that BitrateSettingClickListener builds. The
 * chosen id is matched against the DialogOption values, stored on the host settings dialog, and
 * shown in the row's value text.
 */
package app.ui.dialog;

import android.content.DialogInterface;
import android.widget.TextView;

import app.produce2.ProduceDialogBase;
import com.torletro.powerdirector.DRA140414_02.R;

public class BitrateDialogClickListener implements DialogInterface.OnClickListener {

    public final BitrateSettingClickListener owner;

    public BitrateDialogClickListener(final BitrateSettingClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        final TextView bitrateValue = (TextView) owner.view.findViewById(R.id.settings_bitrate_value);
        for (ProduceDialogBase.DialogOption value : ProduceDialogBase.DialogOption.values()) {
            // If no option id equals which, host.bitrate keeps its earlier value and only the
            // label is redrawn.
            if (value.getId() == which) {
                owner.host.bitrate = value;
            }
        }
        bitrateValue.setText(owner.host.bitrate.getLabelResId());
    }
}
