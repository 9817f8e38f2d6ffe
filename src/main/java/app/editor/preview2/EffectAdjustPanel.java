/*
 * Drives the editor's effect adjustment panel. show() swaps the left control panel for the adjust
 * panel and takes copies of the chosen effect off the timeline clip; for color adjustment it also
 * copies the clip's preset, white balance and hue effects. It then adds an adjust fragment and
 * requests a preview frame. Edits set the changed flag, and hide() or the next show() pushes the
 * copies back through the listener. The activity and editor are held weakly, so each UI step first
 * checks that they still exist.
 */
package app.editor.preview2;

import android.app.FragmentTransaction;
import android.view.View;
import android.widget.ViewSwitcher;

import app.effect.adjust.EffectAdjustFragment;
import app.effect.model.ColorPresetItem;
import app.iap.BitmapUtil;
import app.timeline.Clip;
import app.timeline.EffectWrapper;
import app.timeline.MediaClip;
import app.timeline.MediaClip2;
import app.timeline.TrackClip;
import app.ui.dialog.ProgressHud;

import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.EditorActivity;
import com.torletro.powerdirector.widget.fxadjust.EffectAdjustView;

import glfx.param.Effect;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class EffectAdjustPanel {
    /**
     * ColorAdj alone shows the apply button, SkinSmooth alone shows the compare button, and every
     * type but Fx asks for a preview at the playhead time.
     */
    public static enum EffectType {
        Fx,
        ColorAdj,
        SkinSmooth,
        ChromaKey,
        Sharpness
    }

    /**
     * onApplyToClip receives the edited copies for a given timeline clip, onApply receives all
     * four effect slots (entries may be null), and onClose follows a close or an apply.
     */
    public static interface EffectAdjustListener {
        void onApplyToClip(MediaClip mediaClip, ArrayList<Effect> effects);

        void onApply(ArrayList<Effect> effects);

        void onClose();
    }

    public final WeakReference<EditorActivity> activityRef;
    public final WeakReference<EditorPanel> panelRef;
    public final ViewSwitcher viewSwitcher;
    public final View controlPanelLeft;
    public final View adjustPanel;
    public final EffectAdjustView adjustView;
    public final View positionWidget;
    public final View backButton;
    public final View resetButton;
    public final View compareButton;
    public final View applyButton;
    public EffectAdjustFragment adjustFragment = null;
    public boolean shown = false;
    /**
     * Set by any edit in the panel and cleared by show() and clearState(); applyPendingEffects
     * does nothing while it is false.
     */
    public boolean changed = false;
    /**
     * When true, hide() applies pending edits before closing; show() resets it to true, so
     * setAutoApply only lasts for the session it is called in after show().
     */
    public boolean autoApply = true;
    public TrackClip clip;
    /**
     * A copy of the edited clip effect. The three fields below are filled only for ColorAdj
     * sessions on a Clip or MediaClip2; otherwise they keep what the previous session left.
     */
    public Effect effect;
    public Effect colorEffect;
    public Effect whiteBalanceEffect;
    public Effect hueEffect;
    public EffectAdjustListener listener;
    public final EffectAdjustFragment.EffectProvider callback = new PreviewEffectProvider(this);

    /**
     * All views are looked up once under the resized-screen root; the four session buttons are
     * searched inside the adjust panel, so that layout must contain them.
     */
    public EffectAdjustPanel(EditorActivity activity, EditorPanel panel) {
        this.activityRef = new WeakReference(activity);
        this.panelRef = new WeakReference(panel);
        View root = activity.findViewById(R.id.root_resized_screen);
        this.viewSwitcher = (ViewSwitcher) root.findViewById(R.id.effect_adjust_view_switcher);
        this.controlPanelLeft = root.findViewById(R.id.editor_control_panel_left);
        this.adjustPanel = root.findViewById(R.id.editor_effect_adjust_panel);
        this.adjustView = (EffectAdjustView) root.findViewById(R.id.effect_adjust_view);
        this.positionWidget = root.findViewById(R.id.effect_adjust_position_widget);
        this.backButton = this.adjustPanel.findViewById(R.id.session_btn_back);
        this.resetButton = this.adjustPanel.findViewById(R.id.session_btn_reset);
        this.compareButton = this.adjustPanel.findViewById(R.id.session_btn_compare);
        this.applyButton = this.adjustPanel.findViewById(R.id.session_btn_apply);
        this.adjustView.setPreviewCallback(new EffectFileErrorListener(this));
        bindButtons();
    }


    /**
     * Clears every effect and the source frame from the preview view, hides it and the position
     * widget, and removes its touch listener.
     */
    public final void resetView() {
        this.adjustView.setSourceFrame(null);
        this.adjustView.setEffect(null);
        this.adjustView.setColorPresetEffect(null);
        this.adjustView.setWhiteBalanceEffect(null);
        this.adjustView.setSharpnessEffect(null);
        this.adjustView.setHueEffect(null);
        this.adjustView.setVisibility(View.GONE);
        this.adjustView.setOnTouchListener(null);
        this.positionWidget.setVisibility(View.GONE);
    }

    /**
     * Sends the edited copies to the listener for the session's timeline clip, only when something
     * changed and clip, effect and listener are all set. Stickers, and clips that are neither Clip
     * nor MediaClip2, produce an empty list, so nothing is sent. For a color-adjust effect the
     * list order is effect, hue, color preset, white balance.
     */
    public void applyPendingEffects() {
        if (this.changed && this.clip != null && this.effect != null && this.listener != null) {
            final ArrayList<Effect> arr = new ArrayList();
            MediaClip clip = this.clip.getTimelineClip();
            boolean canProcess = (clip instanceof Clip) || ((clip instanceof MediaClip2) && !((MediaClip2) clip).isSticker());
            if (canProcess) {
                arr.add(this.effect);
                if (this.effect != null && this.effect.isColorAdj()) {
                    arr.add(this.hueEffect);
                    arr.add(this.colorEffect);
                    arr.add(this.whiteBalanceEffect);
                }
            }
            if (!arr.isEmpty()) {
                this.listener.onApplyToClip(clip, arr);
                this.changed = true;
            }
        }
    }

    public final void bindButtons() {
        this.backButton.setOnClickListener(new OpenEditorClickListener(this));
        this.compareButton.setOnTouchListener(new PreviewTouchListener(this));
        this.resetButton.setOnClickListener(new ClearPreviewClickListener(this));
        this.applyButton.setOnClickListener(new ResetPreviewClickListener(this));
    }

    /**
     * Drops the listener, clip and all effect copies and clears changed, so applyPendingEffects
     * does nothing until show() runs again.
     */
    public final void clearState() {
        this.listener = null;
        this.clip = null;
        this.effect = null;
        this.colorEffect = null;
        this.whiteBalanceEffect = null;
        this.hueEffect = null;
        this.changed = false;
    }

    /**
     * Marks the session changed and has the fragment restore its defaults, then re-renders; before
     * show() or after hide() only the flag changes.
     */
    public final void refreshPreview() {
        this.changed = true;
        if (this.adjustFragment != null) {
            this.adjustFragment.restoreDefaults();
            this.adjustView.requestRender();
        }
    }

    /**
     * Sends effect, color preset, white balance and hue in that order through onApply, then
     * onClose, then clears changed; without a listener nothing happens.
     */
    public final void applyEffects() {
        if (this.listener != null) {
            ArrayList<Effect> arr = new ArrayList();
            arr.add(this.effect);
            arr.add(this.colorEffect);
            arr.add(this.whiteBalanceEffect);
            arr.add(this.hueEffect);
            if (!arr.isEmpty()) {
                this.listener.onApply(arr);
                this.listener.onClose();
                this.changed = false;
            }
        }
    }

    /**
     * Sets shown to false at once, but the rest runs only while the activity still exists. Pending
     * edits are applied before onClose and clearState, because clearState drops the clip, effects
     * and listener they need.
     */
    public void hide() {
        this.shown = false;
        EditorActivity activity = (EditorActivity) this.activityRef.get();
        if (activity != null) {
            if (this.autoApply) {
                applyPendingEffects();
            }
            this.controlPanelLeft.setVisibility(View.VISIBLE);
            this.adjustPanel.setVisibility(View.GONE);
            this.viewSwitcher.setDisplayedChild(0);
            this.viewSwitcher.setVisibility(View.GONE);
            // Removal uses the same slide animations as show() and commits allowing state loss, so
            // it does not throw after the activity has saved its state.
            FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.animator.panel_slide_in,
                    R.animator.panel_slide_out);
            ft.remove(this.adjustFragment);
            ft.commitAllowingStateLoss();
            this.adjustFragment = null;
            resetView();
            if (this.listener != null) {
                this.listener.onClose();
            }
            clearState();
        }
    }

    /**
     * Starts a session on the given clip. Pending edits of the previous session are applied first,
     * while the old clip and listener are still set, and only then is state replaced. Effects are
     * taken through copy(), so the timeline clip is not changed by preview edits until they are
     * applied.
     */
    public void show(TrackClip clip, EffectType effectType, String fxLocation, EffectAdjustListener listener) {
        EditorActivity activity = (EditorActivity) this.activityRef.get();
        if (activity != null) {
            this.applyButton.setVisibility(effectType == EffectType.ColorAdj ? View.VISIBLE : View.GONE);
            applyPendingEffects();
            this.clip = clip;
            MediaClip tlClip = clip.getTimelineClip();
            this.effect = effectOf(tlClip, effectType);
            // The extra effects are loaded only for a non-null color-adjust effect on a non-null
            // clip. Clip supplies its tint and MediaClip2 its hue as the hue effect, and the
            // preset copy gets the given script location.
            if (!(this.effect == null || !this.effect.isColorAdj() || tlClip == null)) {
                if (tlClip instanceof Clip) {
                    Clip vc = (Clip) tlClip;
                    this.colorEffect = vc.getColorPreset().effect.copy();
                    this.colorEffect.setScriptLocation(fxLocation);
                    this.whiteBalanceEffect = vc.getWhiteBalance().effect.copy();
                    this.hueEffect = vc.getTint().effect.copy();
                } else if (tlClip instanceof MediaClip2) {
                    MediaClip2 stc = (MediaClip2) tlClip;
                    this.colorEffect = stc.getColorPreset().effect.copy();
                    this.colorEffect.setScriptLocation(fxLocation);
                    this.whiteBalanceEffect = stc.getWhiteBalance().effect.copy();
                    this.hueEffect = stc.getHue().effect.copy();
                }
            }
            this.listener = listener;
            this.controlPanelLeft.setVisibility(View.GONE);
            this.adjustPanel.setVisibility(View.VISIBLE);
            this.positionWidget.setVisibility(View.INVISIBLE);
            this.compareButton.setVisibility(effectType == EffectType.SkinSmooth ? View.VISIBLE : View.GONE);
            this.viewSwitcher.setDisplayedChild(0);
            this.viewSwitcher.setVisibility(View.VISIBLE);
            this.adjustFragment = new EffectAdjustFragment();
            this.adjustFragment.setEffect(tlClip);
            this.adjustFragment.setScriptLocation(fxLocation);
            this.adjustFragment.setViewSwitcher(this.viewSwitcher);
            FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.animator.panel_slide_in,
                    R.animator.panel_slide_out);
            ft.add(16908290, this.adjustFragment, EffectAdjustFragment.class.getName());
            ft.commitAllowingStateLoss();
            // Every type but Fx previews at the playhead's offset within the clip; Fx previews at
            // time 0.
            loadEffectsAndTrack(effectType, effectType == EffectType.ColorAdj || effectType == EffectType.SkinSmooth || effectType == EffectType.ChromaKey || effectType == EffectType.Sharpness);
            this.shown = true;
            this.changed = false;
            this.autoApply = true;
        }
    }

    public void setAutoApply(boolean autoApply) {
        this.autoApply = autoApply;
    }

    /**
     * Hides the preview view and requests one frame of the session clip, passing a progress HUD to
     * the render callback. The width is the parent's longer side capped by
     * BitmapUtil.getMaxTextureSize(); for example, a 1920 by 1080 parent with a limit of 4096
     * gives 1920. Does nothing if the panel or the activity is gone.
     */
    public final void loadEffectsAndTrack(EffectType effectType, boolean needsTime) {
        this.adjustView.setVisibility(View.GONE);
        this.adjustView.setSourceFrame(null);
        EditorPanel panel = (EditorPanel) this.panelRef.get();
        if (panel != null) {
            EditorActivity activity = (EditorActivity) this.activityRef.get();
            if (activity != null) {
                ProgressHud hud = ProgressHud.showHud(activity, null, false, 0, null);
                View p = (View) this.adjustView.getParent();
                int width = Math.min(Math.max(p.getWidth(), p.getHeight()), BitmapUtil.getMaxTextureSize());
                long time = 0;
                if (needsTime) {
                    long duration = panel.getDuration();
                    // The time is relative to the clip start. If the first unit at the playhead is
                    // this clip, it is playhead minus begin. Otherwise the playhead is clamped
                    // into the clip's range first: begin 2,000,000, end 5,000,000 and playhead
                    // 6,000,000 give 3,000,000. With no unit at the playhead, or another kind of
                    // clip, time stays 0.
                    ArrayList clips = panel.getUnitsAt(panel.getPlaybackPosition());
                    boolean isEffectClip = (this.clip.getTimelineClip() instanceof Clip) || (this.clip.getTimelineClip() instanceof MediaClip2);
                    if (clips.size() > 0) {
                        if (clips.get(0) == this.clip && isEffectClip) {
                            time = panel.getPlaybackPosition() - this.clip.getBeginUs();
                        } else if (clips.get(0) != this.clip && isEffectClip) {
                            // keep the playback position inside the clip's range
                            long position = panel.getPlaybackPosition();
                            long start = this.clip.getBeginUs();
                            long end = this.clip.getEndUs();
                            if (position < start) {
                                position = start;
                            }
                            if (position > end) {
                                position = end;
                            }
                            time = position - this.clip.getBeginUs();
                        }
                    }
                }
                panel.requestFrame(this.clip, time, width, new PreviewRenderCallback(this, activity, hud));
            }
        }
    }

    /**
     * Marks the session changed and toggles the fragment's comparison with the original, then
     * re-renders; without a fragment only the flag changes.
     */
    public final void setPreviewEnabled(boolean enabled) {
        this.changed = true;
        if (this.adjustFragment != null) {
            this.adjustFragment.compareWithOriginal(enabled);
            this.adjustView.requestRender();
        }
    }

    /**
     * The preset's effect becomes the color effect sent by later apply calls, and the preview
     * shows it at once.
     */
    public void setColorPreset(ColorPresetItem item) {
        this.colorEffect = item.getEffect();
        this.adjustView.setColorPresetEffect(item.getEffect());
        this.adjustView.requestRender();
        this.changed = true;
    }

    /**
     * Returns a copy of the clip's effect of the given type. Returns null when the clip lacks that
     * effect, the effect is empty, or the clip is neither a Clip nor an MediaClip2. Chroma key is
     * read from overlays only.
     */
    public static Effect effectOf(MediaClip clip, EffectType effectType) {
        if (effectType == EffectType.SkinSmooth) {
            EffectWrapper w = null;
            if (clip instanceof Clip) {
                w = ((Clip) clip).getSkinSmoothEffect();
            } else if (clip instanceof MediaClip2) {
                w = ((MediaClip2) clip).getSkinSmoothEffect();
            } else {
                return null;
            }
            if (w == null || w.isEmpty()) {
                return null;
            }
            return w.effect.copy();
        } else if (effectType == EffectType.ChromaKey) {
            if (clip instanceof MediaClip2) {
                EffectWrapper w = ((MediaClip2) clip).getChromaKeyEffect();
                if (w == null || w.isEmpty()) {
                    return null;
                }
                return w.effect.copy();
            }
        } else if (effectType == EffectType.Fx) {
            EffectWrapper[] ws = null;
            if (clip instanceof Clip) {
                ws = ((Clip) clip).getEffects();
            } else if (clip instanceof MediaClip2) {
                ws = ((MediaClip2) clip).getFxArray();
            } else {
                return null;
            }
            // Returns a copy of the first wrapper whose effect reports isFx; if none does, the
            // method falls through to null.
            for (EffectWrapper w2 : ws) {
                if (w2.effect.isFx()) {
                    return w2.effect.copy();
                }
            }
        } else if (effectType == EffectType.ColorAdj) {
            if (clip instanceof Clip) {
                if (((Clip) clip).getColorAdj() != null) {
                    return ((Clip) clip).getColorAdj().effect.copy();
                }
            } else if ((clip instanceof MediaClip2) && ((MediaClip2) clip).getColorAdj() != null) {
                return ((MediaClip2) clip).getColorAdj().effect.copy();
            }
        } else if (effectType == EffectType.Sharpness) {
            if (clip instanceof Clip) {
                if (((Clip) clip).getSharpness() != null) {
                    return ((Clip) clip).getSharpness().effect.copy();
                }
            } else if ((clip instanceof MediaClip2) && ((MediaClip2) clip).getSharpness() != null) {
                return ((MediaClip2) clip).getSharpness().effect.copy();
            }
        }
        return null;
    }

    /**
     * Static accessors let other classes in this package read and update the panel's state;
     * setChanged returns the value it stored.
     */
    public static WeakReference<EditorActivity> getActivityRef(EffectAdjustPanel panel) { return panel.activityRef; }
    public static EffectAdjustView getAdjustView(EffectAdjustPanel panel) { return panel.adjustView; }
    public static EffectAdjustFragment getFragment(EffectAdjustPanel panel) { return panel.adjustFragment; }
    public static TrackClip getClip(EffectAdjustPanel panel) { return panel.clip; }
    public static Effect getEffect(EffectAdjustPanel panel) { return panel.effect; }
    public static Effect getColorEffect(EffectAdjustPanel panel) { return panel.colorEffect; }
    public static Effect getWhiteBalanceEffect(EffectAdjustPanel panel) { return panel.whiteBalanceEffect; }
    public static Effect getHueEffect(EffectAdjustPanel panel) { return panel.hueEffect; }
    public static View getCompareButton(EffectAdjustPanel panel) { return panel.compareButton; }
    public static boolean setChanged(EffectAdjustPanel panel, boolean changed) { return panel.changed = changed; }
    public static void setPreviewOf(EffectAdjustPanel panel, boolean enabled) { panel.setPreviewEnabled(enabled); }
    public static void refreshPreviewOf(EffectAdjustPanel panel) { panel.refreshPreview(); }
    public static void applyEffectsOf(EffectAdjustPanel panel) { panel.applyEffects(); }
}
