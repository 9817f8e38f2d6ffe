package app.editor;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.EditorActivity;

/**
 * Hands the event's position on to the main thread, where LongValueRunnable seeks the editor to
 * it.
 */
public class EditorValueHandler extends EventBus.Subscriber {
    public final EditorActivity activity;

    public EditorValueHandler(EditorActivity activity, EventBus.EventType eventType) {
        super(eventType);
        this.activity = activity;
    }

    @Override
    public void onEvent(Object value) {
        App.runOnMainThread(new LongValueRunnable(this, value));
    }
}
