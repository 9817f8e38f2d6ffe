/*
 * An EventBus subscriber that, for any event of its type, posts a TimelineRefreshTask to the main
 * thread. The payload is ignored, because the task needs only the activity.
 */
package app.editor;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.EditorActivity;

public class ClipEventHandler extends EventBus.Subscriber
{
    public final EditorActivity activity;

    public ClipEventHandler(EditorActivity activity, EventBus.EventType eventType)
    {
        super(eventType);

        this.activity = activity;
    }

    @Override
    public void onEvent(Object arg)
    {
        App.runOnMainThread(new TimelineRefreshTask(this));
    }
}
