/*
 * Subscribes to one event bus type and, for each event, ignores the message and posts a
 * RefreshTask that calls the activity's refreshLayout on the main thread.
 */
package app.editor;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.EditorActivity;

public class ActionRefreshHandler extends EventBus.Subscriber {

    public final EditorActivity activity;

    public ActionRefreshHandler(EditorActivity activity, EventBus.EventType type) {
        super(type);
        this.activity = activity;
    }

    @Override
    public void onEvent(Object message) {
        App.runOnMainThread(new RefreshTask(this));
    }
}
