/*
 * Forwards each event payload to a ResultDispatcher on the main thread, which opens the text panel
 * only for an ItemBase that holds a special MediaClip.
 */
package app.editor;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.EditorActivity;

public class PreviewEventHandler extends EventBus.Subscriber
{
    public final EditorActivity activity;

    public PreviewEventHandler(EditorActivity activity, EventBus.EventType eventType)
    {
        super(eventType);

        this.activity = activity;
    }

    @Override
    public void onEvent(Object arg)
    {
        App.runOnMainThread(new ResultDispatcher(this, arg));
    }
}
