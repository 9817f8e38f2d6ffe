package app.effect.adjust;

import android.view.View;

public class TemperatureClickListener implements View.OnClickListener {
    public final AdjustPanel owner;

    public TemperatureClickListener(AdjustPanel owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored in temperature mode, so setMode() is not rerun for the current mode.
        if (AdjustPanel.isTemperatureMode(owner))
            return;
        AdjustPanel.setMode(owner, AdjustPanel.AdjustMode.TEMPERATURE);
    }
}
