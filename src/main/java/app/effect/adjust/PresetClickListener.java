/*
 * Click handler that puts the owning fragment into PRESET mode. It returns early when isPresetMode
 * says that mode is already on.
 */
package app.effect.adjust;

import android.view.View;

public class PresetClickListener implements View.OnClickListener {
    public final EffectAdjustFragment owner;

    public PresetClickListener(EffectAdjustFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (owner.isPresetMode())
            return;
        EffectAdjustFragment.setMode(owner, EffectAdjustFragment.AdjustMode.PRESET);
    }
}
