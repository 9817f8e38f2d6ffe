/*
 * For a View payload, leaves stabilize mode and then asks the activity to stabilize that clip
 * view; other payloads are ignored.
 */
package app.editor;

import android.view.View;

import com.torletro.powerdirector.EditorActivity;

public class StabilizeViewHandler extends EventBus.Subscriber
{
    public final EditorActivity activity;

    public StabilizeViewHandler(EditorActivity activity, EventBus.EventType eventType)
    {
        super(eventType);

        this.activity = activity;
    }

    @Override
    public void onEvent(Object arg)
    {
        if (!(arg instanceof View)) {
            return;
        }

        // The mode is cleared before stabilizeClip runs, so that call sees it already off.
        EditorActivity.setStabilizeMode(this.activity, false);

        this.activity.stabilizeClip((View) arg);
    }
}
