package app.editor;

import com.torletro.powerdirector.EditorActivity;

import app.editor.preview.MovieController;

public class PreviewRefreshHandler extends EventBus.Subscriber {
    public final EditorActivity activity;

    public PreviewRefreshHandler(EditorActivity activity, EventBus.EventType type) {
        super(type);
        this.activity = activity;
    }

    @Override
    public void onEvent(Object message) {
        // -1 stands for no selected unit. The selected unit's track index is read only when the
        // trim controller has no timeline panel.
        int selectedUnitIndex = -1;
        if (!EditorActivity.getTrimController(activity).isPlayingState()) {
            selectedUnitIndex = activity.editorPanel.findClipTrackIndex();
        }
        // With the preview task on top, it seeks to the full length in NORMAL mode. Otherwise it
        // seeks to the line's time using the selected unit.
        if (activity.isPreviewTaskTop()) {
            EditorActivity.getTrimController(activity).seekAdjustedForMode(
                    EditorActivity.getTimelineEditor(activity).getLength(),
                    MovieController.PlayMode.NORMAL);
        } else {
            EditorActivity.getTrimController(activity).seekToUnit(
                    activity.editorPanel.getPlaybackPosition(),
                    selectedUnitIndex);
        }
    }
}
