/*
 * Event subscriber that ignores the argument and posts a ReloadRunnable, so the record button is
 * set inactive on the main thread rather than the posting thread.
 */
package app.editor;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.EditorActivity;

public class ProjectRefreshAction extends EventBus.Subscriber {

    public final EditorActivity activity;

    public ProjectRefreshAction(EditorActivity activity, EventBus.EventType eventType) {
        super(eventType);
        this.activity = activity;
    }

    @Override
    public void onEvent(Object arg) {
        App.runOnMainThread(new ReloadRunnable(this));
    }
}
