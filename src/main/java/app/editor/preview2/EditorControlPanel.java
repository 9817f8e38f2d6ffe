/*
 * Runs the stabilization control panel for one clip at a time. show swaps the left panel for the
 * stabilize panel, adds an EffectFragment and keeps a working CutConfig taken from the clip; hide
 * reverses this and reports that config through onDismissed. The reset button resets the working
 * config, refreshes the fragment widget and reports the config through onApplied. Session state
 * (trackClip, result, listener) lasts from show until hide clears it, and the activity is held
 * only through a weak reference.
 */
package app.editor.preview2;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.view.View;

import app.ui.adjust.EffectFragment;
import app.timeline.Clip;
import app.timeline.CutConfig;
import app.timeline.MediaClip;
import app.timeline.RoiSetting;
import app.timeline.TrackClip;

import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.EditorActivity;

import java.lang.ref.WeakReference;

public class EditorControlPanel {
    /**
     * Set by show once it gets past its early returns; hide sets it back to null.
     */
    public EffectFragment fragment = null;
    public CutConfig result = null;
    public PanelListener listener = null;
    public final WeakReference<EditorActivity> activityRef;
    public final View leftPanel;
    public final View stabilizePanel;
    public final View backButton;
    public final View resetButton;
    public boolean visible = false;
    public TrackClip trackClip;

    public RoiSetting pending = null;

    public int count = 0;
    public final EffectFragment.EffectCallback oneTimeCallback = new ProviderAdapter(this);

    public interface PanelListener {
        void onApplied(CutConfig result);

        void onDismissed(CutConfig result);
    }

    public static WeakReference<EditorActivity> getActivityRef(EditorControlPanel panel) {
        return panel.activityRef;
    }

    public static void dismissFragmentOf(EditorControlPanel panel) {
        panel.dismissFragment();
    }

    public static CutConfig getResultOf(EditorControlPanel panel) {
        return panel.result;
    }

    public static void notifyListenerOf(EditorControlPanel panel) {
        panel.notifyListener();
    }

    /**
     * hide calls this after the listener has been told, so the listener sees the final result
     * before it is dropped.
     */
    public final void clearSession() {
        trackClip = null;
        result = null;
        listener = null;
    }

    /**
     * Only refreshes the attached fragment's widget and leaves the fragment in place; with no
     * fragment it does nothing.
     */
    public final void dismissFragment() {
        if (fragment != null) {
            fragment.refreshWidget();
        }
    }

    public EditorControlPanel(EditorActivity activity) {
        activityRef = new WeakReference<EditorActivity>(activity);

        // Views are looked up once, at construction. The layout must already hold
        // root_resized_screen and the stabilize panel with both session buttons.
        final View screen = activity.findViewById(R.id.root_resized_screen);
        this.leftPanel = screen.findViewById(R.id.editor_control_panel_left);
        this.stabilizePanel = screen.findViewById(R.id.editor_stabilize_control_panel);
        this.backButton = stabilizePanel.findViewById(R.id.session_btn_back);
        this.resetButton = stabilizePanel.findViewById(R.id.session_btn_reset);

        bindButtons();
    }

    public boolean isVisible() {
        return visible;
    }

    public void show(TrackClip trackClip, PanelListener listener) {
        // visible becomes true even when the method returns early below, for a missing activity or
        // a clip that is not a Clip.
        visible = true;
        EditorActivity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        MediaClip clip = trackClip.getTimelineClip();
        if (!(clip instanceof Clip)) {
            return;
        }
        this.trackClip = trackClip;
        this.listener = listener;

        // The working config comes from config.copy(), or is a new CutConfig when the clip has no
        // stabilization.
        CutConfig config = ((Clip) clip).getStabilization();
        if (config == null) {
            result = new CutConfig();
        } else {
            result = config.copy();
        }

        leftPanel.setVisibility(View.GONE);
        stabilizePanel.setVisibility(View.VISIBLE);

        fragment = new EffectFragment();
        FragmentManager manager = activity.getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.setCustomAnimations(R.animator.panel_slide_in,
                R.animator.panel_slide_out);
        transaction.add(android.R.id.content, fragment, EffectFragment.class.getName());
        // commitAllowingStateLoss lets the add run after the activity has saved its state, though
        // the change may then be lost on restore.
        transaction.commitAllowingStateLoss();
    }

    public void hide() {
        visible = false;
        EditorActivity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        leftPanel.setVisibility(View.VISIBLE);
        stabilizePanel.setVisibility(View.GONE);
        FragmentManager manager = activity.getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.setCustomAnimations(R.animator.panel_slide_in,
                R.animator.panel_slide_out);
        // The remove is committed only when a fragment exists; otherwise the transaction is never
        // committed.
        if (fragment != null) {
            transaction.remove(fragment);
            transaction.commitAllowingStateLoss();
        }
        fragment = null;

        // The listener is notified before clearSession drops both it and the result.
        if (listener != null) {
            listener.onDismissed(result);
        }
        clearSession();
    }

    public final void notifyListener() {
        if (listener != null) {
            listener.onApplied(result);
        }
    }

    public final void bindButtons() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activityRef.get().popTask(null);
            }
        });
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The working config is reset, the widget is refreshed, and the listener receives
                // the config through onApplied.
                result.reset();
                dismissFragment();
                notifyListener();
            }
        });
    }

    public static CutConfig getCutConfig(EditorControlPanel panel) { return panel.result; }
    /**
     * Runs the same steps as the reset button, for callers that hold only the panel.
     */
    public static void resetEditor(EditorControlPanel panel) { panel.result.reset(); panel.dismissFragment(); panel.notifyListener(); }
}
