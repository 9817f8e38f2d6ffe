/*
 * Command group that writes one of two opacity and effect pairs to a PIP clip and its view.
 * apply() sets the clip opacity and the view effect from oldAlpha and oldEffect. revert() uses
 * newAlpha and newEffect, and it also sets the clip's first PIP transform to blending. Both rebind
 * the view afterwards, and both do nothing when enabled is false.
 */
package app.clip.fx;

import android.view.View;

import app.timeline.command.CommandGroup;
import app.timeline.ClipTransform;
import app.timeline.EffectWrapper;
import app.timeline.MediaClip2;

public class UpdateTimelineClipBlendingCommand extends CommandGroup {
    public final View view;
    public final MediaClip2 clip;
    public final boolean enabled;
    public final PipTimelineController controller;
    public final EffectWrapper oldEffect;
    public final float oldAlpha;
    /**
     * Transform passed to setFirstPip in revert(); apply() does not touch it.
     */
    public final ClipTransform blending;
    public final EffectWrapper newEffect;
    public final float newAlpha;

    public UpdateTimelineClipBlendingCommand(PipTimelineController controller, boolean enabled,
                                             View view, EffectWrapper oldEffect, float oldAlpha,
                                             EffectWrapper newEffect, float newAlpha,
                                             MediaClip2 clip, ClipTransform blending) {
        this.controller = controller;
        this.enabled = enabled;
        this.view = view;
        this.oldEffect = oldEffect;
        this.oldAlpha = oldAlpha;
        this.newEffect = newEffect;
        this.newAlpha = newAlpha;
        this.clip = clip;
        this.blending = blending;
    }

    @Override
    public void apply() {
        if (enabled) {
            clip.setOpacity(oldAlpha);
            controller.applyEffect(view, oldEffect, oldAlpha);
            // The view is rebound only after both the opacity and the effect are set.
            controller.bindView(view);
        }
    }

    @Override
    public void revert() {
        if (enabled) {
            clip.setOpacity(newAlpha);
            controller.applyEffect(view, newEffect, newAlpha);
            clip.setFirstPip(blending);
            controller.bindView(view);
        }
    }

    @Override
    public String toString() {
        return "C_updateTimelineClipBlending";
    }
}
