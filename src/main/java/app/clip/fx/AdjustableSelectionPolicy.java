/*
 * Selection rules for items on a VpTrack: an item can always be deleted, never split, and can be
 * edited only when its data is a speed or cut setting, or an effect that exposes adjustable
 * parameters.
 */
package app.clip.fx;

import app.iap.ItemBase;
import app.timeline.CutConfig;
import app.timeline.EffectWrapper;
import app.timeline.SpeedConfig;

public class AdjustableSelectionPolicy extends ItemBase {
    public final VpTrack owner;

    public AdjustableSelectionPolicy(VpTrack owner) {
        super();
        this.owner = owner;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public boolean canEdit() {
        Object data = getData();

        if (data instanceof SpeedConfig) {
            return true;
        }

        if (data instanceof CutConfig) {
            return true;
        }

        if (data instanceof EffectWrapper) {
            // An effect whose adjustable parameter list is empty has nothing to edit, so it
            // reports false.
            return ((EffectWrapper) data).effect.getAdjustableParameters().size() > 0;
        }

        return false;
    }

    @Override
    public boolean canDelete() {
        return true;
    }

    @Override
    public boolean canSplit() {
        return false;
    }
}
