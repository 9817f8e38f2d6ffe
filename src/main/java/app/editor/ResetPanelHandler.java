/*
 * Event bus subscriber that ignores the message and posts RefreshTimelineTask to the main thread,
 * which refreshes the timeline and seeks the preview again.
 */
package app.editor;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.EditorActivity;

public class ResetPanelHandler extends EventBus.Subscriber {
    public final EditorActivity activity;

    public ResetPanelHandler(EditorActivity activity, EventBus.EventType type) {
        super(type);
        this.activity = activity;
    }

    @Override
    public void onEvent(Object message) {
        App.runOnMainThread(new RefreshTimelineTask(this));
    }
}
