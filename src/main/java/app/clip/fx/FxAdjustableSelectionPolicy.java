/*
 * Selection rules for effect items on the PIP timeline: items can always be deleted, never split,
 * and edited only when they wrap an effect with at least one adjustable parameter.
 */
package app.clip.fx;

import app.iap.ItemBase;
import app.timeline.EffectWrapper;

public class FxAdjustableSelectionPolicy extends ItemBase {
    public final PipTimelineController editor;

    public FxAdjustableSelectionPolicy(PipTimelineController editor) {
        super();
        this.editor = editor;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public boolean canEdit() {
        Object data = getData();

        if (data instanceof EffectWrapper) {
            return ((EffectWrapper) data).effect.getAdjustableParameters().size() > 0;
        }

        // Data of any other type, including null, cannot be edited.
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
