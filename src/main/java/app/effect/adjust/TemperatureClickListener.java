/*
 * Click handler that switches the owning fragment to TEMPERATURE mode. It returns without calling
 * setMode if isTemperatureMode already reports that mode.
 */
package app.effect.adjust;

import android.view.View;

public class TemperatureClickListener implements View.OnClickListener {
    public final EffectAdjustFragment owner;

    public TemperatureClickListener(EffectAdjustFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (owner.isTemperatureMode())
            return;
        EffectAdjustFragment.setMode(owner, EffectAdjustFragment.AdjustMode.TEMPERATURE);
    }
}
