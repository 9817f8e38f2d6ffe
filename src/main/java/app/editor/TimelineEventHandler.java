/*
 * Forwards each event payload to a TimelineResultDispatcher on the main thread, which commits the
 * timeline's text panel for an ItemBase payload.
 */
package app.editor;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.EditorActivity;

public class TimelineEventHandler extends EventBus.Subscriber
{
    public final EditorActivity activity;

    public TimelineEventHandler(EditorActivity activity, EventBus.EventType eventType)
    {
        super(eventType);

        this.activity = activity;
    }

    @Override
    public void onEvent(Object arg)
    {
        App.runOnMainThread(new TimelineResultDispatcher(this, arg));
    }
}
