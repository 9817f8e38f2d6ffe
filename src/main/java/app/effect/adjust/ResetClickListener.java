/*
 * Click handler whose only action is to call toggleStrawMode on the owning fragment; the clicked
 * view is ignored.
 */
package app.effect.adjust;

import android.view.View;

public class ResetClickListener implements View.OnClickListener {
    public final EffectAdjustFragment owner;

    public ResetClickListener(EffectAdjustFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        EffectAdjustFragment.toggleStrawMode(owner);
    }
}
