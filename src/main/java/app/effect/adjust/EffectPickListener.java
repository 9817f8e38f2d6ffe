/*
 * Preset listener that forwards each picked color preset item to the owning fragment's openPreset,
 * adding no logic of its own.
 */
package app.effect.adjust;

import app.ui.colorpreset.ColorPresetItem2;

public class EffectPickListener implements EffectAdjustFragment.PresetListener {
    public final EffectAdjustFragment owner;

    public EffectPickListener(EffectAdjustFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onPresetPicked(ColorPresetItem2 item) {
        EffectAdjustFragment.openPreset(owner, item);
    }
}
