/*
 * Runs an editing session for a picture-in-picture clip's blending effect and opacity, swapping
 * the left control panel for a blending panel and sliding in a BlendingFragment. startBlending
 * must run before stopBlending. It records the clip's effect, opacity, transform and fade flags.
 * stopBlending restores the flags, writes the chosen opacity and reports the old and new values to
 * the BlendingListener before resetState clears the session. In between, the fragment reaches the
 * panel through fragmentListener, and each preset or opacity change updates blendingTransition or
 * currentValue and then calls notifyCallback.
 */
package app.editor.preview2;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import app.clip.fx.PipTimelineController;
import app.effects.loader.EffectManager;
import app.timeline.ClipTransform;
import app.timeline.EffectWrapper;
import app.timeline.MediaClip2;
import app.timeline.TrackClip;
import app.ui.adjust.BlendingFragment;
import app.ui.dialog.TextFader;
import glfx.param.Effect;
import glfx.param.FloatParam;
import glfx.param.SelectionParam;

import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.EditorActivity;
import com.torletro.powerdirector.widget.VerticalSeekBar;

import java.lang.ref.WeakReference;

public class BlendingPanel
{
    /**
     * Receives every live change through the four-argument method, and one final report from
     * stopBlending through the seven-argument method.
     */
    public interface BlendingListener
    {
        // Called while the blending effect or opacity changes
        void onBlendingChanged(View view, PipTimelineController pipController, EffectWrapper fx, float opacity);

        // Called when blending ends, with the values saved at the start and the final ones
        void onBlendingChanged(View view, PipTimelineController pipController, EffectWrapper savedFx, float savedOpacity, ClipTransform savedBlendingMode, EffectWrapper fx, float opacity);
    }

    /**
     * Opacity as a whole percent, written together with currentValue when the fragment reports a
     * change and shown in the toast.
     */
    public int currentPercent = 0;

    /**
     * Held weakly so the panel does not keep the activity alive; startBlending and stopBlending
     * return early once it has been collected.
     */
    public final WeakReference<EditorActivity> activityRef;

    public final TextFader toastView;
    public final View controlPanelLeft;
    public final View blendingPanelView;
    public final View backButton;
    public final View resetButton;
    public final VerticalSeekBar blendingSeekBar;

    public BlendingFragment blendingFragment = null;
    public BlendingListener listener;

    // Effect being edited
    public EffectWrapper blendingTransition = null;

    // Copy of the effect as it was when blending started
    public EffectWrapper savedTransition = null;

    /**
     * Clip opacity read at session start; stopBlending reports it as the saved opacity, and it
     * also sets the seek bar's starting position.
     */
    public float startValue = 1f;
    /**
     * Opacity chosen so far, from 0 to 1; onOpacityChanged writes it as percent / 100, so 45
     * becomes 0.45.
     */
    public float currentValue = 1f;

    public View blendingView;
    public PipTimelineController blendingClip;
    /**
     * Fade-in (A) and fade-out (B) flags of the clip, saved by startBlending and written back by
     * stopBlending.
     */
    public boolean savedFlagA;
    public boolean savedFlagB;


    // Clip transform saved when blending started
    public ClipTransform blendingMode = null;

    /**
     * True from the start of startBlending until the start of stopBlending; showPercent draws
     * nothing while it is false.
     */
    public boolean active = false;

    /**
     * Looks up the shared panels and toast under root_resized_screen, and the back, reset and seek
     * bar views inside the blending panel. The listeners are bound last because bindButtons reads
     * those fields.
     */
    public BlendingPanel(EditorActivity activity)
    {
        this.activityRef = new WeakReference<EditorActivity>(activity);

        View rootContainer = activity.findViewById(R.id.root_resized_screen);

        this.controlPanelLeft = rootContainer.findViewById(R.id.editor_control_panel_left);
        this.blendingPanelView = rootContainer.findViewById(R.id.editor_blending_control_panel);

        this.backButton = blendingPanelView.findViewById(R.id.session_btn_back);
        this.resetButton = blendingPanelView.findViewById(R.id.session_btn_reset);

        this.blendingSeekBar = (VerticalSeekBar) blendingPanelView.findViewById(R.id.session_blending_seek_bar);
        this.toastView = new TextFader((TextView) rootContainer.findViewById(R.id.preview_toast_text_hud));

        bindButtons();
    }

    // Static accessors

    public static WeakReference<EditorActivity> getActivityRef(BlendingPanel panel)
    {
        return panel.activityRef;
    }

    public static void resetFragmentOf(BlendingPanel panel)
    {
        panel.resetFragment();
    }

    public static int getCurrentPercent(BlendingPanel panel)
    {
        return panel.currentPercent;
    }

    public static EffectWrapper getBlendingTransition(BlendingPanel panel)
    {
        return panel.blendingTransition;
    }

    public static float getCurrentValue(BlendingPanel panel)
    {
        return panel.currentValue;
    }

    public static View getBlendingView(BlendingPanel panel)
    {
        return panel.blendingView;
    }

    public static PipTimelineController getBlendingClip(BlendingPanel panel)
    {
        return panel.blendingClip;
    }

    public static TextFader getToastView(BlendingPanel panel)
    {
        return panel.toastView;
    }

    public static int setCurrentPercent(BlendingPanel panel, int percent)
    {
        // Returns the value it stores, the same way an assignment expression does.
        panel.currentPercent = percent;
        return percent;
    }

    public static void showPercentOf(BlendingPanel panel, int percent)
    {
        panel.showPercent(percent);
    }

    public static EffectWrapper setBlendingTransition(BlendingPanel panel, EffectWrapper fx)
    {
        panel.blendingTransition = fx;
        return fx;
    }

    public static float setCurrentValue(BlendingPanel panel, float value)
    {
        panel.currentValue = value;
        return value;
    }

    public static void notifyCallbackOf(BlendingPanel panel, View view, PipTimelineController pipController)
    {
        panel.notifyCallback(view, pipController);
    }

    public final void bindButtons()
    {
        // Each listener is given this panel, so its callbacks act on this session's state.
        backButton.setOnClickListener(new EditorClickListener(this));

        resetButton.setOnClickListener(new ToolbarClickListener(this));

        blendingSeekBar.setOnSeekBarChangeListener(new OpacitySeekBarListener2(this));
    }

    public final void resetState()
    {
        // Clears every per-session reference, including the listener, so a later notifyCallback
        // reports nothing. active, blendingFragment, blendingMode and currentPercent are not
        // touched here.
        blendingTransition = null;
        savedTransition = null;
        currentValue = 1f;
        startValue = 1f;
        blendingView = null;
        blendingClip = null;
        listener = null;
    }

    public final void showPercent(int percent)
    {
        // Percent toasts appear only during a session.
        if (!active)
        {
            return;
        }

        toastView.setText(String.valueOf(percent) + "%");
        toastView.show();
    }

    public boolean isActive()
    {
        return active;
    }

    /**
     * Bridge between BlendingFragment and this panel: getParam exposes the effect being edited,
     * and each change is stored here and then forwarded to the listener with the session's view
     * and controller.
     */
    public final BlendingFragment.BlendingPresetCallback fragmentListener = new BlendingFragment.BlendingPresetCallback()
    {
        @Override
        public EffectWrapper getParam()
        {
            return blendingTransition;
        }

        @Override
        public void onPresetApplied(View parent, EffectWrapper fx)
        {
            // The fragment's effect replaces the one being edited, so later notifications and the
            // final report carry it.
            blendingTransition = fx;
            notifyCallback(blendingView, blendingClip);
        }

        public void onOpacityChanged(int current)
        {
            // The fractional and percent forms are updated first, so the listener and the toast
            // both see the new value.
            currentValue = current / 100f;
            currentPercent = current;
            notifyCallback(blendingView, blendingClip);
            showPercent(currentPercent);
        }
    };

    /**
     * Reports the current effect and opacity. If no listener is set, for example after resetState,
     * it does nothing.
     */
    public final void notifyCallback(View view, PipTimelineController pipController)
    {
        if (listener != null)
        {
            listener.onBlendingChanged(view, pipController, blendingTransition, currentValue);
        }
    }

    public void startBlending(View view, PipTimelineController pipController, BlendingListener callback)
    {
        // Set before the activity check, so the flag is raised even when the method returns early.
        active = true;

        Activity activity = activityRef.get();

        if (activity == null)
        {
            return;
        }

        this.blendingView = view;

        // The view's timeline_unit tag must hold a TrackClip whose timeline clip is a MediaClip2;
        // otherwise the casts throw.
        TrackClip clip = (TrackClip) blendingView.getTag(R.id.timeline_unit);
        MediaClip2 theClip = (MediaClip2) clip.getTimelineClip();
        savedFlagA = theClip.isNeedApplyFadeIn();
        savedFlagB = theClip.isNeedApplyFadeOut();

        // Fades are switched off for the whole session; stopBlending puts back the values saved
        // just above.
        theClip.setNeedApplyFadeIn(false);
        theClip.setNeedApplyFadeOut(false);


        this.listener = callback;

        EffectWrapper efx = theClip.getBlendingEffect();
        // A clip with no blending effect gets a new BlendingTransition with mode index 0, attached
        // to the clip at once.
        if (efx == null)
        {
            Effect fx = EffectManager.getEffect("private_", "BlendingTransition");
            SelectionParam modeParam = (SelectionParam) fx.getParameter("IDS_Tr_Param_Blending_Mode");
            modeParam.setIndex(0);

            blendingTransition = new EffectWrapper(fx);
            theClip.setBlendingEffect(blendingTransition);
        }
        else
        {
            // The session edits its own copy: the effect an earlier change hands to Redo keeps its mode.
            blendingTransition = new EffectWrapper(efx.effect.copy());
        }

        // Separate copy kept unchanged through the session and reported as the saved effect when
        // blending ends.
        savedTransition = new EffectWrapper(blendingTransition.effect.copy());

        // startValue and currentValue begin equal, so stopping without changes reports the same
        // opacity twice.
        currentValue = theClip.getOpacity();
        startValue = currentValue;

        // Copy of the clip's first transform, passed to the listener as the saved blending mode at
        // the end.
        blendingMode = theClip.getFirstPip().copy();

        // While the session runs, the clip's own opacity is held at 1; stopBlending writes the
        // chosen currentValue back.
        theClip.setOpacity(1f);



        this.blendingClip = pipController;

        // The cast truncates: an opacity of 0.75 gives progress 75, and 0.999 gives 99.
        blendingSeekBar.setProgress((int) (startValue * 100));

        controlPanelLeft.setVisibility(View.GONE);
        blendingPanelView.setVisibility(View.VISIBLE);

        // The full-screen button is disabled only if it is present, visible and enabled;
        // stopBlending re-enables it under the matching test.
        View fullScreenBtn = activity.findViewById(R.id.btn_fullScreen);
        if (fullScreenBtn != null &&
                fullScreenBtn.getVisibility() == View.VISIBLE &&
                fullScreenBtn.isEnabled())
        {
            fullScreenBtn.setEnabled(false);
        }

        blendingFragment = new BlendingFragment();
        blendingFragment.setContentView(blendingView);
        blendingFragment.setSeekBar(blendingSeekBar);

        // commitAllowingStateLoss lets the fragment be added even after the activity has saved its
        // state, at the risk of the change being lost on restore.
        FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.animator.panel_slide_in, R.animator.panel_slide_out);
        transaction.add(android.R.id.content, blendingFragment, BlendingFragment.class.getName());
        transaction.commitAllowingStateLoss();
    }

    public void stopBlending()
    {
        // Cleared first, so percent toasts stop even if the activity is gone.
        active = false;

        Activity activity = activityRef.get();

        if (activity == null)
        {
            return;
        }

        // Restores the layout that startBlending swapped.
        controlPanelLeft.setVisibility(View.VISIBLE);
        blendingPanelView.setVisibility(View.GONE);

        View fullScreenBtn = activity.findViewById(R.id.btn_fullScreen);
        if (fullScreenBtn != null &&
                fullScreenBtn.getVisibility() == View.VISIBLE &&
                !fullScreenBtn.isEnabled())
        {
            fullScreenBtn.setEnabled(true);
        }

        FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.animator.panel_slide_in, R.animator.panel_slide_out);
        // Removes the fragment added by startBlending; the field is then set to null so
        // resetFragment does nothing until the next session.
        transaction.remove(blendingFragment);
        transaction.commitAllowingStateLoss();

        blendingFragment = null;


        // Puts back the fade flags saved in startBlending, whether or not a listener is set.
        if (blendingView != null)
        {
            TrackClip clip = (TrackClip) blendingView.getTag(R.id.timeline_unit);
            MediaClip2 theClip = (MediaClip2) clip.getTimelineClip();

            theClip.setNeedApplyFadeIn(savedFlagA);
            theClip.setNeedApplyFadeOut(savedFlagB);
        }

        if (this.listener != null)
        {
            if (blendingView != null)
            {

                // Reset the source opacity of the blending effect
                FloatParam alpha = (FloatParam) blendingTransition.effect.getParameter("IDS_Tr_Param_Src_Opacity");
                alpha.setValue(1f);

                // Apply the chosen opacity to the clip
                TrackClip clip = (TrackClip) blendingView.getTag(R.id.timeline_unit);
                MediaClip2 model = (MediaClip2) clip.getTimelineClip();
                // The clip gets the final opacity here because startBlending held it at 1.
                model.setOpacity(currentValue);
            }

            // Must run before resetState, which clears the listener, the view and both effects
            // passed here.
            listener.onBlendingChanged(blendingView, blendingClip, savedTransition, startValue, blendingMode, blendingTransition, currentValue);
        }

        // Clears session references after the final report.
        resetState();
    }

    public final void resetFragment()
    {
        // Only while a fragment is shown: selects its default preset and moves the seek bar to
        // 100, the full-opacity position.
        if (blendingFragment != null)
        {
            blendingFragment.selectDefaultPreset();
            blendingSeekBar.setProgress(100);
        }
    }

}
