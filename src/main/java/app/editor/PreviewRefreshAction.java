/*
 * Event subscriber that ignores the event argument and posts an ActivityHideRunner to the main
 * thread, handing it this subscriber and the editor activity it holds.
 */
package app.editor;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.EditorActivity;

public class PreviewRefreshAction extends EventBus.Subscriber {

    public final EditorActivity activity;

    public PreviewRefreshAction(EditorActivity activity, EventBus.EventType eventType) {
        super(eventType);
        this.activity = activity;
    }

    @Override
    public void onEvent(Object arg) {
        App.runOnMainThread(new ActivityHideRunner(this));
    }
}
