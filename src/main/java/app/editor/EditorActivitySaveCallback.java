package app.editor;

import com.torletro.powerdirector.EditorActivity;

public class EditorActivitySaveCallback extends EventBus.Subscriber {
    public final EditorActivity activity;

    public EditorActivitySaveCallback(EditorActivity activity, EventBus.EventType eventType) {
        super(eventType);
        this.activity = activity;
    }

    @Override
    public void onEvent(Object event) {
        // Any event of the subscribed type triggers a project save. The event payload is not read.
        // The edit's compose (EditorPanel.composeMovie) lays out the clips' times first.
        Thread compose = activity.editorPanel.composeThread;
        try {
            if (compose != null) {
                compose.join();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        EditorActivity.saveProject(activity);
    }
}
