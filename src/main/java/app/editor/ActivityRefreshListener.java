package app.editor;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.EditorActivity;

import app.editor.preview.MovieController;

public class ActivityRefreshListener extends EventBus.Subscriber {

    public final EditorActivity activity;

    public ActivityRefreshListener(EditorActivity activity, EventBus.EventType eventType) {
        super(eventType);
        this.activity = activity;
    }

    @Override
    public void onEvent(Object o) {
        // Any event of the given type refreshes the editor UI; the payload is ignored.
        activity.updateEditorMode();
        // The library's item is let go: the preview opens the timeline's movie again at the playhead. Like
        // refreshTimeline, not once the editor is gone (onDestroy nulls the panel; the app's handler may still run this).
        App.runOnMainThread(() -> {
            if (EditorActivity.getProjectController(activity) == null) {
                return;
            }
            EditorActivity.getTrimController(activity).seekAndStop(EditorActivity.getProjectController(activity).getPlaybackPosition(), MovieController.PlayMode.NORMAL);
        });
    }
}
