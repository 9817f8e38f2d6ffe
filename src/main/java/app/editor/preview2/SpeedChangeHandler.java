/*
 * Listens to the speed panel for one clip. Each change is applied to the clip's track view at once
 * so the preview follows it. Finishing closes the panel and compares the final speed and mute
 * choice with the values stored when this handler was built, to decide whether to reapply, record
 * a change or only refresh undo/redo state.
 */
package app.editor.preview2;

import android.view.View;

import app.editor.EventBus;
import app.iap.Analytics;
import app.timeline.Clip;
import app.timeline.SpeedConfig;
import app.timeline.TrackClip;

public class SpeedChangeHandler implements SpeedPanel.SpeedListener {
    public final TrackClip clip;
    public final Clip clipEditor;
    /**
     * Mute flag captured at construction. It is restored on the clip at finish and compared with
     * the final mute choice.
     */
    public final boolean enabled;
    public final SpeedConfig speed;
    public final View view;

    public final EditorPanel owner;

    public SpeedChangeHandler(EditorPanel owner, View view, TrackClip clip, boolean enabled, SpeedConfig speedConfig, Clip clipEditor) {
        this.owner = owner;
        this.view = view;
        this.clip = clip;
        this.enabled = enabled;
        this.speed = speedConfig;
        this.clipEditor = clipEditor;
    }

    @Override
    public void onSpeedChanged(SpeedConfig speedConfig) {
        owner.editorActivity.dismissToolbarIfShown();
        EditorPanel.videoTrackFieldOf(owner).applySpeedControl(this.view, speedConfig);
        EditorPanel.fireEvent(owner, EventBus.EventType.TIMELINE_UNITS_CHANGED);
        // A new speed can move the clip's end before the playhead, so the playhead is pulled back
        // to that end.
        if (EditorPanel.playbackClockOf(owner).getPlayheadTime() > this.clip.getEndUs()) {
            owner.seekTo(this.clip.getEndUs());
        }
    }

    @Override
    public void onSpeedFinished(SpeedConfig speedConfig, boolean mute) {
        owner.editorActivity.popTask(null);
        owner.editorActivity.dismissToolbarIfShown();
        // Restores the starting mute state, while the final one is passed to setSpeedControl
        // below.
        this.clip.setMute(this.enabled);
        // Normal speed is stored as no speed control at all
        SpeedConfig speed = speedConfig.isNormalSpeed() ? null : speedConfig;
        if (!SpeedConfig.configEquals(this.speed, speedConfig)) {
            Analytics.reportError("video_speed", "speed_change", speedConfig.getSpeed() + "x");
        }
        // When speed and mute are unchanged, the view gets the normalised config if the clip's
        // speed control differs from the start or is set. Otherwise only undo/redo state is
        // refreshed.
        if (SpeedConfig.configEquals(this.speed, speedConfig) && this.enabled == mute) {
            if (!SpeedConfig.configEquals(this.speed, this.clipEditor.getSpeedControl()) || this.clipEditor.getSpeedControl() != null) {
                EditorPanel.videoTrackFieldOf(owner).applySpeedControl(this.view, speed);
                EditorPanel.fireEvent(owner, EventBus.EventType.TIMELINE_UNITS_CHANGED);
                return;
            }
            EditorPanel.updateUndoRedoOf(owner);
            return;
        }
        // The clip is put back to the starting config before setSpeedControl receives the final
        // config and mute flag.
        this.clipEditor.setSpeedControl(this.speed);
        EditorPanel.videoTrackFieldOf(owner).setSpeedControl(this.view, speed, mute);
    }
}
