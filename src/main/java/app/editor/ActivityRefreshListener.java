package app.editor;

import com.torletro.powerdirector.EditorActivity;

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
    }
}
