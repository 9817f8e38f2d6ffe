package app.editor;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.EditorActivity;

import app.editor.preview.MovieController;

public class ModeRefreshListener extends EventBus.Subscriber {

    public final EditorActivity activity;

    public ModeRefreshListener(EditorActivity activity, EventBus.EventType eventType) {
        super(eventType);
        this.activity = activity;
    }

    @Override
    public void onEvent(Object o) {
        // Like ActivityRefreshListener, any event of its type refreshes the editor UI, on the UI thread, where its hint
        // dialog can't meet an editor destroyed after its check. A timeline unit let go: a preview of that unit becomes
        // the whole movie again. Like refreshTimeline, not once the editor is gone (onDestroy nulls the panel; the
        // app's handler may still run this).
        App.runOnMainThread(() -> {
            if (EditorActivity.getProjectController(activity) == null) {
                return;
            }
            activity.updateEditorMode();
            EditorActivity.getTrimController(activity).seekIfTimelineItem(EditorActivity.getProjectController(activity).getPlaybackPosition(), MovieController.PlayMode.NORMAL);
        });
    }
}
