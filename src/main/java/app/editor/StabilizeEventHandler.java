package app.editor;

import app.core.editor.produce.ProduceUtil;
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
     * Any event clears the activity's produce task; the payload is not inspected.
     */
    @Override
    public void onEvent(Object arg)
    {
        EditorActivity.setProduceTask(activity, (ProduceUtil.ProduceTask) null);
    }
}
