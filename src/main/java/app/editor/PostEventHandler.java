/*
 * Bus subscriber that does no work on the delivering thread. It passes the event argument to an
 * AspectRatioCheckRunnable run on the main thread, because posted events arrive on the
 * "MC-handler" thread.
 */
package app.editor;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.EditorActivity;

public class PostEventHandler extends EventBus.Subscriber {
    public final EditorActivity activity;

    public PostEventHandler(EditorActivity activity, EventBus.EventType eventType) {
        super(eventType);
        this.activity = activity;
    }

    @Override
    public void onEvent(Object args) {
        App.runOnMainThread(new AspectRatioCheckRunnable(this, args));
    }
}
