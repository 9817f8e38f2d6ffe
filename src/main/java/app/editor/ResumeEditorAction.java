/*
 * Event subscriber that ignores the argument and posts a RefreshEditorRunnable, so
 * toggleTrimPlayback runs on the main thread.
 */
package app.editor;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.EditorActivity;

public class ResumeEditorAction extends EventBus.Subscriber {

    public final EditorActivity activity;

    public ResumeEditorAction(EditorActivity activity, EventBus.EventType eventType) {
        super(eventType);
        this.activity = activity;
    }

    @Override
    public void onEvent(Object arg) {
        App.runOnMainThread(new RefreshEditorRunnable(this));
    }
}
