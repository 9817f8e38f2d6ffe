package app.editor;

import com.torletro.powerdirector.EditorActivity;

public class EditorActivitySaveCallback extends EventBus.Subscriber {
    public final EditorActivity activity;

    public EditorActivitySaveCallback(EditorActivity activity, EventBus.EventType testEventBus) {
        super(testEventBus);
        this.activity = activity;
    }

    @Override
    public void onEvent(Object event) {
        // Any event of the subscribed type triggers a project save. The event payload is not read.
        EditorActivity.saveProject(activity);
    }
}
