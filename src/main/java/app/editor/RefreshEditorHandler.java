/*
 * Bus subscriber that calls EditorActivity.refreshEditor for its activity on each event of its
 * type. It ignores the argument and runs on the delivering thread.
 */
package app.editor;

import com.torletro.powerdirector.EditorActivity;

public class RefreshEditorHandler extends EventBus.Subscriber {
    public final EditorActivity activity;

    public RefreshEditorHandler(EditorActivity activity, EventBus.EventType eventType) {
        super(eventType);
        this.activity = activity;
    }

    @Override
    public void onEvent(Object args) {
        EditorActivity.refreshEditor(activity);
    }
}
