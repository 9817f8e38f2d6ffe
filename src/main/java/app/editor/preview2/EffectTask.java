/*
 * Undoable command that sets or restores one kind of effect on a single clip, picked by the
 * factory's effectType: skin smooth, chroma key, Fx, color adjustment or sharpness. apply first
 * saves the clip's current items into the item fields through loadItems, then writes the new
 * effects from the list onto the clip. revert writes those saved items back, so it depends on
 * apply having run first on the same instance. For skin smooth, both directions also add or remove
 * a stamp view inside the factory's anchor view, guided by the attached flag and the factory's
 * enabled flag.
 */
package app.editor.preview2;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.widget.TLFxEffectView;
import com.torletro.powerdirector.widget.TLSkinSmoothEffectView;
import com.torletro.powerdirector.widget.TLSpeedEffectView;
import com.torletro.powerdirector.widget.TLStabilizeEffectView;

import app.timeline.command.CommandGroup;
import app.clip.fx.PipTimelineController;
import app.clip.fx.TimelineTrack;
import app.clip.fx.VpTrack;
import app.effects.loader.EffectManager;
import glfx.param.Effect;
import app.timeline.Clip;
import app.timeline.EffectWrapper;
import app.timeline.MediaClip;
import app.timeline.MediaClip2;
import app.timeline.TrackClip;

import java.util.ArrayList;

public class EffectTask extends CommandGroup {
    
    public final EffectTaskFactory owner;
    public final MediaClip target;
    /**
     * Raw list that is read as Effect elements; null entries are skipped by every loop.
     */
    public final ArrayList effects;
    /**
     * Set to true only by addSkinSmoothItem when the chosen effect is neutral, and never reset;
     * applySkinSmooth reads it to undo the right view change.
     */
    public boolean attached;
    /**
     * Saved state for revert. Only ColorAdj fills all four slots (adjustment, preset, white
     * balance, hue), and every other type uses primaryItem alone.
     */
    public EffectWrapper primaryItem, secondaryItem, tertiaryItem, quaternaryItem;
    
    public EffectTask(EffectTaskFactory owner, MediaClip target, ArrayList effects) {
        this.attached = false;
        this.owner = owner;
        this.target = target;
        this.effects = effects;
    }

    @Override
    public void apply() {
        // A null target makes the command a no-op, and no items are saved.
        if (target == null) return;
        // The snapshot has to be taken before any setter runs, otherwise revert would restore the
        // new values instead of the old ones.
        loadItems();
        if (owner.effectType == EffectAdjustPanel.EffectType.SkinSmooth) addSkinSmoothItem();
        else if (owner.effectType == EffectAdjustPanel.EffectType.ChromaKey) chooseChromaKey();
        else if (owner.effectType == EffectAdjustPanel.EffectType.Fx) addFxItems();
        else if (owner.effectType == EffectAdjustPanel.EffectType.ColorAdj) addColorAdjItems();
        else if (owner.effectType == EffectAdjustPanel.EffectType.Sharpness) addSharpnessItems();
    }

    @Override
    public void revert() {
        // An effectType outside these five cases leaves the clip unchanged.
        if (target == null) return;
        if (owner.effectType == EffectAdjustPanel.EffectType.SkinSmooth) applySkinSmooth();
        else if (owner.effectType == EffectAdjustPanel.EffectType.ChromaKey) applyChromaKey();
        else if (owner.effectType == EffectAdjustPanel.EffectType.Fx) applyFx();
        else if (owner.effectType == EffectAdjustPanel.EffectType.ColorAdj) applyColorAdj();
        else if (owner.effectType == EffectAdjustPanel.EffectType.Sharpness) applySharpness();
    }

    /**
     * Chroma key is handled only for MediaClip2 targets. The saved wrapper is put back unless its
     * effect is flagged skip, in which case the chroma key is cleared; a wrapper with a null
     * effect is still restored.
     */
    public final void applyChromaKey() {
        if (!(target instanceof MediaClip2)) return;
        MediaClip2 clip = (MediaClip2)target;
        if (primaryItem.isChromaKey()) {
            if (primaryItem.effect == null || !primaryItem.effect.isSkip()) {
                clip.setChromaKeyEffect(primaryItem);
            }
            else clip.setChromaKeyEffect((EffectWrapper) null);
        }
    }
    
    /**
     * Restores all four color slots from the saved items, or fills them with fresh defaults when
     * nothing was saved.
     */
    public final void applyColorAdj() {
        if (target instanceof Clip) {
            Clip clip = (Clip)target;
            if (primaryItem == null) {
                // With no saved adjustment, four new wrappers are built from effects looked up in
                // the "private_" group.
                clip.setColorAdj(new EffectWrapper(EffectManager.getEffect("private_", "ColorAdj")));
                clip.setColorPreset(new EffectWrapper(EffectManager.getEffect("private_", "Default")));
                clip.setWhiteBalance(new EffectWrapper(EffectManager.getEffect("private_", "ColorTemperature")));
                clip.setHue(new EffectWrapper(EffectManager.getEffect("private_", "Hue")));
            }
            else {
                clip.setColorAdj(primaryItem);
                clip.setColorPreset(secondaryItem);
                clip.setWhiteBalance(tertiaryItem);
                clip.setHue(quaternaryItem);
            }
        }
        else if (target instanceof MediaClip2) {
            MediaClip2 clip = (MediaClip2)target;
            if (primaryItem == null) {
                clip.setColorAdj(new EffectWrapper(EffectManager.getEffect("private_", "ColorAdj")));
                clip.setColorPreset(new EffectWrapper(EffectManager.getEffect("private_", "Default")));
                clip.setWhiteBalance(new EffectWrapper(EffectManager.getEffect("private_", "ColorTemperature")));
                clip.setHue(new EffectWrapper(EffectManager.getEffect("private_", "Hue")));
            }
            else if (primaryItem.isPrivateColorAdj()) {
                clip.setColorAdj(primaryItem);
                clip.setColorPreset(secondaryItem);
                clip.setWhiteBalance(tertiaryItem);
                clip.setHue(quaternaryItem);
            }
        }
    }
    
    /**
     * Clears the clip's Fx list and puts back only the single saved item, and only when that item
     * is an Fx.
     */
    public final void applyFx() {
        if (target instanceof Clip) {
            Clip clip = (Clip)target;
            clip.clearEffects();
            if (primaryItem.isFx()) {
                clip.addEffect(primaryItem);
            }
        }
        else if (target instanceof MediaClip2) {
            MediaClip2 clip = (MediaClip2)target;
            clip.clearFxList();
            if (primaryItem.isFx()) {
                clip.addFx(primaryItem);
            }
        }
    }
    
    /**
     * Sharpness is put back only when the saved item is a private sharpness effect; otherwise the
     * clip keeps whatever apply set.
     */
    public final void applySharpness() {
        if (target instanceof Clip) {
            Clip clip = (Clip)target;
            if (primaryItem.isPrivateSharpness()) {
                clip.setSharpness(primaryItem);
            }
        }
        else if (target instanceof MediaClip2) {
            MediaClip2 clip = (MediaClip2)target;
            if (primaryItem.isPrivateSharpness()) {
                clip.setSharpness(primaryItem);
            }
        }
    }
    
    /**
     * Apply the skin smooth effect change.
     */
    public final void applySkinSmooth() {
        // Trace: attached and not enabled re-adds the view and restores the saved effect; attached
        // and enabled writes null; not attached and not enabled restores the saved effect; not
        // attached and enabled removes the view and writes null.
        EffectWrapper wrapper = null;
        if (attached) {
            if (!owner.enabled) {
                addSkinSmoothView();
                wrapper = primaryItem;
            }
        }
        else {
            if (!owner.enabled) wrapper = primaryItem;
            else removeSkinSmoothView();
        }
        if (target instanceof Clip) {
            Clip clip = (Clip)target;
            clip.setSkinSmoothEffect(wrapper);
        }
        else if (target instanceof MediaClip2) {
            MediaClip2 clip = (MediaClip2)target;
            clip.setSkinSmoothEffect(wrapper);
        }
    }

    // Remember the clip's current effect items so they can be restored.
    public final void loadItems() {
        if (owner.effectType == EffectAdjustPanel.EffectType.SkinSmooth) {
            // Skin smooth is read from the factory's target, owner.target, while the other kinds
            // read this task's target.
            primaryItem = EditorPanel.skinSmoothOf(owner.owner, owner.target);
        }
        else if (owner.effectType == EffectAdjustPanel.EffectType.ChromaKey) {
            primaryItem = EditorPanel.chromaKeyOf(owner.owner, target);
        }
        else if (owner.effectType == EffectAdjustPanel.EffectType.Fx) {
            primaryItem = EditorPanel.fxOf(owner.owner, target);
        }
        else if (owner.effectType == EffectAdjustPanel.EffectType.ColorAdj) {
            primaryItem = EditorPanel.colorAdjustmentOf(owner.owner, target);
            secondaryItem = EditorPanel.getColorPresetOf(owner.owner, target, null);
            tertiaryItem = EditorPanel.colorTemperatureOf(owner.owner, target);
            quaternaryItem = EditorPanel.hueOf(owner.owner, target);
        }
        else if (owner.effectType == EffectAdjustPanel.EffectType.Sharpness) {
            primaryItem = EditorPanel.sharpnessOf(owner.owner, target);
        }
    }

    /**
     * Finds the first chroma-key effect in the list and sets it on a MediaClip2 target.
     */
    public final void chooseChromaKey() {
        if (!(target instanceof MediaClip2)) return;
        MediaClip2 clip = (MediaClip2)target;
        Effect effect = null;
        // The loop leaves effect at the first chroma-key entry or, when none matches, at the last
        // entry. For example, [fxA, null] ends with null and [fxA, ck] ends with ck.
        for (int i = 0; i < effects.size(); i++) {
            effect = (Effect) effects.get(i);
            if (effect != null && effect.isChromaKey()) break;
        }
        // This rejects the fall-through case, where the last entry is null or not a chroma key.
        if (effect == null || !effect.isChromaKey()) return;
        // A skip effect clears the chroma key instead of wrapping it.
        EffectWrapper wrapper = effect.isSkip() ? null : new EffectWrapper(effect);
        clip.setChromaKeyEffect(wrapper);
    }
    
    /**
     * Sorts each non-null effect into one slot: color adjustment, white balance and hue by their
     * flags, and anything else into the color preset. For example, [hue, null, presetX] calls
     * setHue and then setColorPreset. Sticker MediaClip2 targets are skipped.
     */
    public final void addColorAdjItems() {
        EffectWrapper wrapper;
        if (target instanceof Clip) {
            for (int i = 0; i < effects.size(); i++) {
                Effect effect = (Effect) effects.get(i);
                if (effect != null) {
                    if (effect.isColorAdj()) {
                        wrapper = new EffectWrapper(effect);
                        ((Clip)target).setColorAdj(wrapper);
                    }
                    else if (effect.isWhiteBalance()) {
                        wrapper = new EffectWrapper(effect);
                        ((Clip)target).setWhiteBalance(wrapper);
                    }
                    else if (effect.isHue()) {
                        wrapper = new EffectWrapper(effect);
                        ((Clip)target).setHue(wrapper);
                    }
                    else {
                        wrapper = new EffectWrapper(effect);
                        ((Clip)target).setColorPreset(wrapper);
                    }
                }
            }
        }
        else if (target instanceof MediaClip2 && !((MediaClip2)target).isSticker()) {
            for (int i = 0; i < effects.size(); i++) {
                Effect effect = (Effect) effects.get(i);
                if (effect != null) {
                    if (effect.isColorAdj()) {
                        wrapper = new EffectWrapper(effect);
                        ((MediaClip2)target).setColorAdj(wrapper);
                    }
                    else if (effect.isWhiteBalance()) {
                        wrapper = new EffectWrapper(effect);
                        ((MediaClip2)target).setWhiteBalance(wrapper);
                    }
                    else if (effect.isHue()) {
                        wrapper = new EffectWrapper(effect);
                        ((MediaClip2)target).setHue(wrapper);
                    }
                    else {
                        wrapper = new EffectWrapper(effect);
                        ((MediaClip2)target).setColorPreset(wrapper);
                    }
                }
            }
        }
    }
    
    /**
     * Replaces the whole Fx list. For example, [fx1, colorX, fx2] clears the list and then adds
     * fx1 and fx2 in that order, skipping the non-Fx entry.
     */
    public final void addFxItems() {
        if (target instanceof Clip) {
            Clip clip = (Clip)target;
            clip.clearEffects();
            for (int i = 0; i < effects.size(); i++) {
                Effect effect = (Effect)effects.get(i);
                if (effect != null && effect.isFx()) {
                    clip.addEffect(new EffectWrapper(effect));
                }
            }
        }
        else if (target instanceof MediaClip2) {
            MediaClip2 clip = (MediaClip2)target;
            clip.clearFxList();
            for (int i = 0; i < effects.size(); i++) {
                Effect effect = (Effect)effects.get(i);
                if (effect != null && effect.isFx()) {
                    clip.addFx(new EffectWrapper(effect));
                }
            }
        }
    }
    
    /**
     * Calls setSharpness once for each sharpness effect, in list order; sticker MediaClip2 targets
     * are skipped.
     */
    public final void addSharpnessItems() {
        EffectWrapper wrapper;
        if (target instanceof Clip) {
            for (int i = 0; i < effects.size(); i++) {
                Effect effect = (Effect) effects.get(i);
                if (effect != null && effect.isSharpness()) {
                    wrapper = new EffectWrapper(effect);
                    ((Clip)target).setSharpness(wrapper);
                }
            }
        }
        else if (target instanceof MediaClip2 && !((MediaClip2)target).isSticker()) {
            for (int i = 0; i < effects.size(); i++) {
                Effect effect = (Effect) effects.get(i);
                if (effect != null && effect.isSharpness()) {
                    wrapper = new EffectWrapper(effect);
                    ((MediaClip2)target).setSharpness(wrapper);
                }
            }
        }
    }
    
    /**
     * Add the skin smooth stamp view to the anchor view.
     */
    public final void addSkinSmoothView() {
        // Without an activity there is no inflater and no resources, so nothing is added.
        if (owner.owner.editorActivity == null) return;
        ViewGroup anchor = (ViewGroup)owner.anchorView;
        // Get the timeline unit of the anchor view first.
        TrackClip parent = EditorPanel.findUnit(anchor);
        // The stamp is tagged with this unit below, so it is not added when the anchor has no
        // unit.
        if (parent == null) return;
        // Get the view.
        ViewGroup child = (ViewGroup)anchor.findViewById(R.id.skin_smooth_effect);
        // An existing stamp is reused; only its tag and margins are refreshed.
        if (child == null) {
            LayoutInflater inflater = (LayoutInflater)owner.owner.editorActivity.getLayoutInflater();
            // Inflating with the anchor as parent but without attaching gives the child layout
            // params generated by the anchor, which the RelativeLayout.LayoutParams cast below
            // relies on.
            child = (ViewGroup)inflater.inflate(R.layout.material_item_skin_smooth_effect, anchor, false);
            TimelineTrack track = EditorPanel.getUnitOf(owner.owner, owner.anchorView);
            if (track != null) {
                if (track instanceof VpTrack) {
                    VpTrack t = (VpTrack)track;
                    child.setOnClickListener(t.getSkinSmoothClickListener());
                }
                else if (track instanceof PipTimelineController) {
                    PipTimelineController t = (PipTimelineController)track;
                    TLSkinSmoothEffectView v = (TLSkinSmoothEffectView)child;
                    child.setOnClickListener(t.getClickListener());
                    // Picture-in-picture tracks also need a layout listener on the anchor;
                    // removeSkinSmoothView detaches it again.
                    View.OnLayoutChangeListener listener = v.attachLayoutListener(owner.anchorView, 0.8f);
                    owner.anchorView.addOnLayoutChangeListener(listener);
                }
            }
            child.setId(R.id.skin_smooth_effect);
            anchor.addView(child);
        }
        // Remember the timeline unit associated with the effect view.
        child.setTag(R.id.timeline_unit, parent);
        // Setup layout parameters.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)child.getLayoutParams();
        // The margin is rebuilt from zero each time, so repeated calls do not add up.
        params.leftMargin = 0;
        // Set left margin.
        Resources r = owner.owner.editorActivity.getResources();
        int clipWidth = r.getDimensionPixelSize(R.dimen.timeline_clip_fx_width);
        View v1 = owner.anchorView.findViewById(R.id.fx_effect);
        if (v1 instanceof TLFxEffectView) {
            int m = v1.getWidth();
            // A view that has not been laid out yet reports width 0, so the dimension resource is
            // used instead. For example, with an fx width of 0, a speed width of 120 and clipWidth
            // 96, leftMargin becomes 96 + 120 = 216.
            params.leftMargin += (m > 0 ? m : clipWidth);            
        }
        v1 = owner.anchorView.findViewById(R.id.speed_effect);
        if (v1 instanceof TLSpeedEffectView) {
            int m = v1.getWidth();
            params.leftMargin += (m > 0 ? m : clipWidth);
        }
        // Layout is requested only when no layout pass is already running on the anchor.
        if (!owner.anchorView.isInLayout()) owner.anchorView.requestLayout();
        // Set left margin for stabilize view.
        View v2 = owner.anchorView.findViewById(R.id.stabilize_effect);
        if (v2 instanceof TLStabilizeEffectView) {
            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams)v2.getLayoutParams();
            // The stabilize stamp goes one clip width after the skin smooth stamp, for example 216
            // + 96 = 312.
            params2.leftMargin = params.leftMargin + clipWidth;
            if (!v2.isInLayout()) v2.requestLayout();
        }
    }
    
    /**
     * Remove skin smooth stamp view from the view.
     */
    public final void removeSkinSmoothView() {
        // Needs the activity for the same reason addSkinSmoothView does; if no stamp view is
        // found, nothing changes.
        if (owner.owner.editorActivity == null) return;
        View child = owner.anchorView.findViewById(R.id.skin_smooth_effect);
        if (child != null) {
            ((ViewGroup)owner.anchorView).removeView(child);
            TimelineTrack track = EditorPanel.getUnitOf(owner.owner, owner.anchorView);
            if (track != null) {
                if (track instanceof VpTrack) {
                    VpTrack t = (VpTrack)track;
                    // The track's selection is cleared only when the removed view is the one the
                    // track holds as its skin smooth view.
                    if (child == t.getSkinSmoothView()) t.clearSelection();
                }
                else if (track instanceof PipTimelineController) {
                    PipTimelineController t = (PipTimelineController)track;
                    if (child == t.getSkinSmoothView()) t.clearSelection();
                    TLSkinSmoothEffectView v = (TLSkinSmoothEffectView)child;
                    // Unhooks the listener that addSkinSmoothView registered on the anchor for
                    // picture-in-picture tracks.
                    View.OnLayoutChangeListener listener = v.getLayoutChangeListener();
                    if (listener != null) {
                        owner.anchorView.removeOnLayoutChangeListener(listener);
                        v.detachLayoutListener();
                    }
                }
            }
        }
    }
    
    /**
     * Uses the same first-match search as chooseChromaKey. A neutral skin-smooth effect counts as
     * a removal: attached is set and null is written to the clip.
     */
    public final void addSkinSmoothItem() {
        Effect effect = null;
        for (int i = 0; i < effects.size(); i++) {
            effect = (Effect)effects.get(i);
            if (effect != null && effect.isSkinSmooth()) break;
        }
        if (effect == null || !effect.isSkinSmooth()) return;
        // Determine user action.
        EffectWrapper wrapper = new EffectWrapper(effect);
        if (wrapper.isSkinSmoothNeutral()) {
            attached = true;
            wrapper = null;
        }
        // Update the clip model as well.
        if (target instanceof Clip) {
            Clip clip = (Clip)target;
            clip.setSkinSmoothEffect(wrapper);
        }
        else if (target instanceof MediaClip2) {
            MediaClip2 clip = (MediaClip2)target;
            clip.setSkinSmoothEffect(wrapper);
        }
        // And refresh the user interface.
        if (attached) {
            if (!owner.enabled) removeSkinSmoothView();
        }
        else {
            if (owner.enabled) addSkinSmoothView();
        }
    }
}
