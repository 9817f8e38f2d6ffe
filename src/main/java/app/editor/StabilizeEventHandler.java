package app.editor;

import com.torletro.powerdirector.EditorActivity;

public class StabilizeEventHandler extends EventBus.Subscriber
{
    public final EditorActivity activity;

    public StabilizeEventHandler(EditorActivity activity, EventBus.EventType eventType)
    {
        super(eventType);

        this.activity = activity;
    }

    /**
     * Any event removes the activity's produce task fragment; the payload is not inspected.
     */
    @Override
    public void onEvent(Object arg)
    {
        activity.showProduceDialog();
    }
}
