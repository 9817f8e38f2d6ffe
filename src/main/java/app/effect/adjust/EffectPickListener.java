package app.effect.adjust;

import app.ui.colorpreset.ColorPresetItem2;

public class EffectPickListener implements AdjustPanel.PresetListener {
    public final AdjustPanel owner;

    public EffectPickListener(AdjustPanel owner) {
        this.owner = owner;
    }

    @Override
    public void onPresetSelected(ColorPresetItem2 item) {
        // The selected preset is forwarded to openPreset().
        AdjustPanel.openPreset(owner, item);
    }
}
