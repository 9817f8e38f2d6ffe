/*
 * Click handler that switches the owning fragment into ADJUSTMENT mode. It does nothing when
 * isAdjustmentMode reports that mode is already active.
 */
package app.effect.adjust;

import android.view.View;

public class AdjustmentClickListener implements View.OnClickListener {
    public final EffectAdjustFragment owner;

    public AdjustmentClickListener(EffectAdjustFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (owner.isAdjustmentMode())
            return;
        EffectAdjustFragment.setMode(owner, EffectAdjustFragment.AdjustMode.ADJUSTMENT);
    }
}
