package app.effect.adjust;

import android.view.View;

public class PresetClickListener implements View.OnClickListener {
    public final AdjustPanel owner;

    public PresetClickListener(AdjustPanel owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored in preset mode, so setMode() is not rerun for the current mode.
        if (AdjustPanel.isPresetMode(owner))
            return;
        AdjustPanel.setMode(owner, AdjustPanel.AdjustMode.PRESET);
    }
}
