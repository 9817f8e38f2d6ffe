/*
 * Applies a pick from the frame-rate chooser to the produce settings dialog and refreshes the
 * frame-rate label in the held view.
 */
package app.ui.dialog;

import android.content.DialogInterface;
import android.widget.TextView;

import app.produce2.ProduceDialogBase;

import com.torletro.powerdirector.DRA140414_02.R;

public class FrameRateClickListener implements DialogInterface.OnClickListener {
    public final FrameRateOpenListener owner;

    public FrameRateClickListener(FrameRateOpenListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        TextView tv = owner.view.findViewById(R.id.settings_frame_rate_value);
        // which is matched against each FrameRate value, not against its position in the list.
        // With no match, the previous rate stays and its label is shown again.
        for (ProduceDialogBase.FrameRate frameRate : ProduceDialogBase.FrameRate.values()) {
            if (frameRate.getValue() == which) {
                owner.owner.frameRate = frameRate;
            }
        }
        tv.setText(owner.owner.frameRate.getLabel());
    }
}
