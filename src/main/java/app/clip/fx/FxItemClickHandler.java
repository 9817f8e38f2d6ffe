package app.clip.fx;

import android.view.View;

import app.editor.preview2.EditorPanel;
import app.timeline.Clip;
import app.timeline.EffectWrapper;

import com.torletro.powerdirector.EditorActivity;

/**
 * Click handler for recognizing active FX/item.
 *
 * Selects the clicked view and binds the clip's first non-private FX effect,
 * or its first effect if there is none.
 */
public class FxItemClickHandler extends VpTrack.EffectClickListener {

    public FxItemClickHandler(VpTrack track) {
        track.super();
        this.track = track;
    }

    @Override
    public void onSelected(View v) {
        final Clip clip     = (Clip) TimelineTrack.getUnit(v);
        if (clip == null)
            return;

        final EditorPanel session = track.sessionRef.get();
        if (session != null) {
            session.resetDragFlag();
        }

        VpTrack.getActiveEffect(track).selectView(v);
        EffectWrapper[] effects = clip.getEffects();
        // With no effects the view is still selected, but nothing is bound and the ready state is
        // left unchanged.
        if (effects.length > 0) {
            // Set the first effect in the array as the default effect to display
            // the FX panel for, unless others are found
            EffectWrapper target = effects[0];
            // Private skin smooth effects are skipped. If no FX is found, effects[0] stays the
            // target, even when it is a private skin smooth effect.
            for (EffectWrapper effectWrapper : effects) {
                if (effectWrapper.isPrivateSkinSmooth())
                    continue;
                if (effectWrapper.effect.isFx()) {
                    target = effectWrapper;
                    break;
                }
            }
            VpTrack.getActiveEffect(track).bindEffect(target);
            final EditorActivity editor = track.activityRef.get();
            if (editor != null) {
                editor.setReadyState(false);
            }
        }
    }

    public final VpTrack track;
}
