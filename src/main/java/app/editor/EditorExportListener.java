package app.editor;

import android.view.View;

import app.editor.preview.KenBurnsController;
import app.timeline.MediaClip;
import app.timeline.MediaTypeChecks;
import app.timeline.RoiSetting;
import app.timeline.TrackClip;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.EditorActivity;

/**
 * A KenBurns panel listener that bridges the KenBurns controller panel lifecycle to the editor
 * activity.
 *
 * Its responsibilities:
 *   * Applying the current ROI setting to the view through the timeline controller,
 *   * Handing a saved ROI setting to the activity together with the clip's media type,
 *   * Hiding the ROI on dismissal and seeking to the clip's start when the activity requires it,
 *   * Showing a user-facing toast when the KenBurns effect fails.
 */
public class EditorExportListener implements KenBurnsController.PanelListener {
    public final EditorActivity.EffectApplyStep parent;
    public final EditorActivity activity;
    public final View view;
    public final TrackClip result;
    public final boolean isVideo;

    public EditorExportListener(EditorActivity.EffectApplyStep parent, EditorActivity activity, View view, TrackClip result, boolean isVideo) {
        this.parent = parent;
        this.activity = activity;
        this.view = view;
        this.result = result;
        this.isVideo = isVideo;
    }

    @Override
    public void onApplied(RoiSetting setting) {
        // Both calls use the parent's activity's controller with the same view and setting, in
        // this order.
        EditorActivity.getTimelineController(parent.activity).disableUndo(view, setting);
        EditorActivity.getTimelineController(parent.activity).applyUnit(view, 0x2, setting, true);
    }

    @Override
    public void onSaved(RoiSetting setting) {
        // Runs before the clip check, so it happens even when there is no timeline clip.
        parent.activity.runOnUi(null);

        MediaClip clip = result.getTimelineClip();
        if (clip == null) {
            return;
        }
        // The media type comes from the timeline clip here, not from the isVideo flag given at
        // construction.
        parent.activity.showDialog(setting, MediaTypeChecks.isVideoFlagL(clip));
    }

    @Override
    public void onDismiss() {
        // Splitting and hiding the ROI always happen. The seek to the clip start happens only
        // while the busy flag is set and a clip is present.
        parent.activity.refreshPanel();
        EditorActivity.getTimelineController(parent.activity).refreshView(view, false);

        if (EditorActivity.getBusyFlag(parent.activity)) {
            if (result != null) {
                parent.activity.seekTo(result.getBeginUs());
            }
        }
    }

    @Override
    public void onError(Exception ignored) {
        // The toast text depends on the constructor's isVideo flag. The exception itself is not
        // shown.
        if (isVideo) {
            App.showShortToast(R.string.text_message_error_video_kenburns);
        } else {
            App.showShortToast(R.string.text_message_error_image_kenburns);
        }
        parent.activity.runOnUi(null);
    }
}
