/*
 * Filters event bus messages down to hot key actions and runs each one on the main thread through
 * EditorActionTask.
 */
package app.editor;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.EditorActivity;

public class EditorActionHandler extends EventBus.Subscriber {
    public final EditorActivity activity;

    public EditorActionHandler(EditorActivity activity, EventBus.EventType type) {
        super(type);
        this.activity = activity;
    }

    @Override
    public void onEvent(Object message) {
        // Any other message type, including null, is dropped here, so the cast in EditorActionTask
        // cannot fail.
        if (!(message instanceof HotKeyHandler.HotKeyAction)) {
            return;
        }
        App.runOnMainThread(new EditorActionTask(this, message));
    }
}
