/*
 * A subscriber that, for every event, posts a PreviewRefreshTask to the main thread to refresh the
 * activity's preview. The payload is ignored.
 */
package app.editor;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.EditorActivity;

public class RefreshEventHandler extends EventBus.Subscriber
{
    public final EditorActivity activity;

    public RefreshEventHandler(EditorActivity activity, EventBus.EventType eventType)
    {
        super(eventType);

        this.activity = activity;
    }

    @Override
    public void onEvent(Object arg)
    {
        App.runOnMainThread(new PreviewRefreshTask(this));
    }
}
