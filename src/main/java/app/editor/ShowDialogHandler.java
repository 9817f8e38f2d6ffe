/*
 * Bus subscriber that runs the activity's operation task on the delivering thread. An
 * AsyncCallback argument becomes the task's listener. Any other argument, including null, sets the
 * listener to null before the run.
 */
package app.editor;

import app.diagnostics.AsyncCallback;

import com.torletro.powerdirector.EditorActivity;

public class ShowDialogHandler extends EventBus.Subscriber {
    public final EditorActivity activity;

    public ShowDialogHandler(EditorActivity activity, EventBus.EventType eventType) {
        super(eventType);
        this.activity = activity;
    }

    @Override
    public void onEvent(Object args) {
        AsyncCallback callback = null;
        if (args instanceof AsyncCallback) {
            callback = (AsyncCallback) args;
        }
        EditorActivity.ResultTask operation = EditorActivity.getOperationCallback(activity);
        operation.setListener(callback);
        operation.run();
    }
}
