/*
 * Subscribes to one event type. On each event it posts EditorEnableTask to the main thread to turn
 * editor touch back on, and the event object is ignored.
 */
package app.editor;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.EditorActivity;

public class EditorDataCallback extends EventBus.Subscriber {
    public final EditorActivity activity;

    public EditorDataCallback(EditorActivity activity, EventBus.EventType eventType) {
        super(eventType);
        this.activity = activity;
    }

    @Override
    public void onEvent(Object event) {
        App.runOnMainThread(new EditorEnableTask(this));
    }
}
