/*
 * A subscriber that forwards each event payload to a ProgressEventHandler on the main thread.
 * There the strings begin, progress and end drive the fullscreen control bar.
 */
package app.editor;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.EditorActivity;

public class ExportEventHandler extends EventBus.Subscriber
{
    public final EditorActivity.FullscreenControls.ControlBarAnimator controls;

    public ExportEventHandler(EditorActivity.FullscreenControls.ControlBarAnimator controlBarAnimator, EventBus.EventType eventType)
    {
        super(eventType);

        controls = controlBarAnimator;
    }

    @Override
    public void onEvent(Object arg)
    {
        App.runOnMainThread(new ProgressEventHandler(this, arg));
    }
}
