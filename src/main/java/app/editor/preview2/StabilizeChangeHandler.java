/*
 * Listens to the stabilization panel for one clip. onApplied previews each cut level on the clip's
 * track view and keeps the playhead within the clip. onDismissed closes the panel and compares the
 * final level with the one stored at construction, to decide whether to record a change, reapply,
 * or only refresh undo/redo state.
 */
package app.editor.preview2;

import android.view.View;

import app.editor.EventBus;
import app.iap.Analytics;
import app.timeline.Clip;
import app.timeline.CutConfig;
import app.timeline.TrackClip;

public class StabilizeChangeHandler implements EditorControlPanel.PanelListener {
    public final Clip clipEditor;

    public final TrackClip clip;

    /**
     * Cut level captured when the handler was built, used as the baseline at dismissal.
     */
    public final CutConfig level;

    public final EditorPanel owner;

    public final View view;

    public StabilizeChangeHandler(EditorPanel owner,
                           View view,
                           TrackClip clip,
                           CutConfig level,
                           Clip clipEditor) {
        this.owner = owner;
        this.view = view;
        this.clip = clip;
        this.level = level;
        this.clipEditor = clipEditor;
    }

    @Override
    public void onApplied(CutConfig config) {
        owner.editorActivity.dismissToolbarIfShown();
        EditorPanel.videoTrackFieldOf(owner).applyStabilization(view, config);
        EditorPanel.fireEvent(owner, EventBus.EventType.TIMELINE_UNITS_CHANGED);
        // A new level can move the clip's end before the playhead, so the playhead is pulled back
        // to that end.
        if (EditorPanel.playbackClockOf(owner).getPlayheadTime() > clip.getEndUs()) {
            owner.seekTo(clip.getEndUs());
        }
    }

    @Override
    public void onDismissed(CutConfig config) {
        owner.editorActivity.popTask(null);
        owner.editorActivity.dismissToolbarIfShown();

        // A no-cut config is passed on as no stabilization at all.
        CutConfig stabilize = config.isNoCut() ? null : config;
        // A changed level is reported, the clip is reset to the starting level, and then
        // setStabilization receives the final one.
        if (!CutConfig.configEquals(this.level, config)) {
            Analytics.reportError("video_stabilize", "cut_level_change", config.getCutLevel() + "");
            clipEditor.setStabilization(this.level);
            EditorPanel.videoTrackFieldOf(owner).setStabilization(view, stabilize);
        } else if (!CutConfig.configEquals(this.level, clipEditor.getStabilization()) || clipEditor.getStabilization() != null) {
            EditorPanel.videoTrackFieldOf(owner).applyStabilization(view, stabilize);
            EditorPanel.fireEvent(owner, EventBus.EventType.TIMELINE_UNITS_CHANGED);
        } else {
            EditorPanel.updateUndoRedoOf(owner);
        }
    }
}
