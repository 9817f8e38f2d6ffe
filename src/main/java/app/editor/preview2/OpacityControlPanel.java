/*
 * Drives a vertical opacity slider panel that temporarily replaces the editor's left control
 * panel. show turns a 0..1 value into a seek bar position of at most 100, swaps the panels and
 * keeps one OpacityCallback. The seek bar listener stores progress and calls fireCallback, which
 * reports it back as a fraction. hide swaps the panels back and clears the callback and progress.
 * The activity is held weakly, and show and hide stop before touching views once it is gone.
 */
package app.editor.preview2;

import android.view.View;
import android.widget.TextView;

import app.ui.dialog.TextFader;

import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.EditorActivity;
import com.torletro.powerdirector.widget.VerticalSeekBar;

import java.lang.ref.WeakReference;

public class OpacityControlPanel {
    public final WeakReference<EditorActivity> activityRef;
    public final View editorPanelLeft;
    public final View opacityPanel;
    public final View backButton;
    public final TextFader toastText;
    public final VerticalSeekBar opacitySeekBar;
    public OpacityCallback callback;
    public int progress = 0;
    /**
     * show sets this flag and hide clears it even when the activity is gone. updateToast shows
     * nothing while it is false.
     */
    public boolean visible = false;

    public OpacityControlPanel(EditorActivity activity) {
        activityRef = new WeakReference<>(activity);
        View rootLayout = activity.findViewById(R.id.root_resized_screen);
        editorPanelLeft = rootLayout.findViewById(R.id.editor_control_panel_left);
        opacityPanel = rootLayout.findViewById(R.id.editor_opacity_control_panel);
        backButton = opacityPanel.findViewById(R.id.session_btn_back);
        opacitySeekBar = (VerticalSeekBar) opacityPanel.findViewById(R.id.session_opacity_seek_bar);
        toastText = new TextFader((TextView) rootLayout.findViewById(R.id.preview_toast_text_hud));
        bindListeners();
    }

    public final void reset() {
        toastText.animateVisibility(false);
        callback = null;
        progress = 0;
    }

    public final void bindListeners() {
        backButton.setOnClickListener(new BackButtonClickListener(this));
        opacitySeekBar.setOnSeekBarChangeListener(new OpacitySeekBarListener(this));
    }

    /**
     * Progress is truncated and capped at 100: 0.456 gives 45, and 1.3 gives 100. It is stored
     * before setProgress, so the seek bar listener sees no change and does not fire the callback
     * for this programmatic move.
     */
    public void show(float value, OpacityCallback callback) {
        visible = true;
        EditorActivity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        this.callback = callback;
        toastText.setPinned(false);
        progress = Math.min((int) (value * 100.0f), 100);
        opacitySeekBar.setProgress(progress);
        updateToast(progress);
        editorPanelLeft.setVisibility(View.GONE);
        opacityPanel.setVisibility(View.VISIBLE);
    }

    public void hide() {
        visible = false;
        EditorActivity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        editorPanelLeft.setVisibility(View.VISIBLE);
        opacityPanel.setVisibility(View.GONE);
        reset();
    }

    public final void updateToast(int progress) {
        if (!visible) {
            return;
        }
        TextFader toast = toastText;
        toast.setText(String.valueOf(progress) + "%");
        toast.show();
    }

    public final void fireCallback(boolean stopTracking) {
        if (callback != null) {
            // Progress 75 is reported as 0.75f.
            callback.onOpacityChanged(progress / 100.0f, stopTracking);
        }
    }

    public interface OpacityCallback {
        void onOpacityChanged(float value, boolean stopTracking);
    }
}
