package app.editor;

import com.torletro.powerdirector.EditorActivity;

public class ModeRefreshListener extends EventBus.Subscriber {

    public final EditorActivity activity;

    public ModeRefreshListener(EditorActivity activity, EventBus.EventType eventType) {
        super(eventType);
        this.activity = activity;
    }

    @Override
    public void onEvent(Object o) {
        // Same effect as ActivityRefreshListener: any event of its type refreshes the editor UI.
        activity.updateEditorMode();
    }
}
