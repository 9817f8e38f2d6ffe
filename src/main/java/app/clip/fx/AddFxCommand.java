/*
 * Undoable command that puts one effect on a clip and its view while keeping a skin-smooth "Fx"
 * effect in place. apply records where that skin-smooth wrapper sat, replaces the clip's effect
 * list with the new effect and puts the wrapper back at its old index. revert restores the
 * previous wrapper or, when there is none, removes the effect child view. Both end by refreshing
 * the track's effect views. revert reads effectIndex and skinSmoothWrapper, so it needs a prior
 * apply.
 */
package app.clip.fx;

import android.view.View;
import android.view.ViewGroup;

import app.timeline.command.Command;
import glfx.param.Effect;
import app.timeline.Clip;
import app.timeline.EffectWrapper;

import com.torletro.powerdirector.DRA140414_02.R;

public class AddFxCommand implements Command {

  public final VpTrack track;
  public final Effect originalEffect;
  public final View view;
  public final Clip clip;
  public final EffectWrapper wrapper;

  /**
   * Starts as originalEffect; apply uses whatever this holds when it runs.
   */
  public Effect currentEffect;
  public int effectIndex;
  public EffectWrapper skinSmoothWrapper;

  public AddFxCommand(VpTrack p_track, Effect p_effect, View p_view, Clip p_clip, EffectWrapper p_wrapper) {
    track = p_track;
    originalEffect = p_effect;
    view = p_view;
    clip = p_clip;
    wrapper = p_wrapper;
    currentEffect = originalEffect;
    effectIndex = -1;
    skinSmoothWrapper = null;
  }

  @Override
  public void apply() {
    VpTrack.addEffectToGroupOf(track, currentEffect, (ViewGroup) view);
    if (clip != null) {
      final EffectWrapper[] effects = clip.getEffects();
      for (int ii = 0; ii < effects.length; ii++) {
        // Only the first wrapper whose effect is both in category "Fx" and skin smooth is kept;
        // e.g. [S, A] with S at 0 becomes [S, new] after the reinsert below.
        if (effects[ii].effect.getCategory().equals("Fx") && effects[ii].effect.isSkinSmooth()) {
          effectIndex = ii;
          skinSmoothWrapper = effects[ii];
          break;
        }
      }

      clip.clearEffects();
      clip.addEffect(new EffectWrapper(currentEffect));
      if (effectIndex != -1 && skinSmoothWrapper != null) {
        clip.insertEffect(effectIndex, skinSmoothWrapper);
      }
    }
    VpTrack.refreshEffectViewsOf(track, view, false);
  }

  @Override
  public void revert() {
    if (clip != null) {
      clip.clearEffects();
    }
    if (wrapper != null) {
      if (clip != null) {
        clip.addEffect(wrapper);
      }
      VpTrack.addEffectToGroupOf(track, wrapper.effect, (ViewGroup) view);
      if (effectIndex != -1 && skinSmoothWrapper != null) {
        clip.insertEffect(effectIndex, skinSmoothWrapper);
      }
    } else {
      // With no previous wrapper, the skin-smooth wrapper is appended on its own and the child
      // tagged fx_effect is removed from the view.
      if (skinSmoothWrapper != null) {
        clip.addEffect(skinSmoothWrapper);
      }
      View v = view.findViewById(R.id.fx_effect);
      if (v != null) {
        ((ViewGroup)view).removeView(v);
      }
    }
    VpTrack.refreshEffectViewsOf(track, view, false);
  }

  @Override
  public String toString() {
    return "addFx in VPTrack";
  }
}
