package app.editor;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.EditorActivity;

public class EditorDataCallback extends EventBus.Subscriber {
    public final EditorActivity activity;

    public EditorDataCallback(EditorActivity editorActivity, EventBus.EventType eventType) {
        super(eventType);
        this.activity = editorActivity;
    }

    @Override
    public void onEvent(Object obj) {
        // Whatever thread delivers the event, enabling the editor runs on the main thread.
        App.runOnMainThread(new EditorEnableTask(this));
    }
}
