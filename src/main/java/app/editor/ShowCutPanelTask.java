package app.editor;

import android.view.View;

import com.torletro.powerdirector.EditorActivity;

import app.timeline.Clip;
import app.timeline.CutConfig;
import app.timeline.MediaClip;
import app.timeline.TrackClip;

/**
 * Opens the stabilize panel on a clip's view with the given cut settings on the clip, unless the
 * trim controller is busy.
 */
public class ShowCutPanelTask implements Runnable {
    public final EditorActivity activity;
    public final View view;
    public final TrackClip model;
    public final CutConfig cutConfig;

    public ShowCutPanelTask(EditorActivity activity, View view, TrackClip model, CutConfig cutConfig) {
        this.activity = activity;
        this.view = view;
        this.model = model;
        this.cutConfig = cutConfig;
    }

    @Override
    public void run() {
        if (EditorActivity.getTrimController(activity).isBusy()) {
            return;
        }
        MediaClip clip = model != null ? model.getTimelineClip() : null;
        if (clip instanceof Clip && cutConfig != null) {
            ((Clip) clip).setStabilization(cutConfig);
        }
        activity.showStabilizeControlPanel(view);
    }
}
