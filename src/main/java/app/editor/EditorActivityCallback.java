/*
 * Event-bus subscriber for the one event type given at construction. For any event it posts a
 * ReloadTimelineTask to the main thread, so the reload runs there whichever thread delivers the
 * event.
 */
package app.editor;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.EditorActivity;

public class EditorActivityCallback extends EventBus.Subscriber {
    public final EditorActivity activity;

    public EditorActivityCallback(EditorActivity activity, EventBus.EventType eventType) {
        super(eventType);
        this.activity = activity;
    }

    @Override
    public void onEvent(Object event) {
        App.runOnMainThread(new ReloadTimelineTask(this));
    }
}
