/*
 * Event-bus subscriber that ignores the event result and posts an EditorRefreshTask3 to the main
 * thread, so the editor refresh always runs there.
 */
package app.editor;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.EditorActivity;

public class EditorResultCallback extends EventBus.Subscriber {
    public final EditorActivity activity;

    public EditorResultCallback(EditorActivity activity, EventBus.EventType type) {
        super(type);
        this.activity = activity;
    }

    @Override
    public void onEvent(Object result) {
        App.runOnMainThread(new EditorRefreshTask3(this));
    }
}
