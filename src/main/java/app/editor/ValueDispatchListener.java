/*
 * Subscriber that hands each event value to the main thread in a SelectionApplyRunnable, which
 * applies it only when it is an item holding a special media clip.
 */
package app.editor;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.EditorActivity;

public class ValueDispatchListener extends EventBus.Subscriber {
    public final EditorActivity activity;

    public ValueDispatchListener(EditorActivity activity, EventBus.EventType eventType) {
        super(eventType);
        this.activity = activity;
    }

    @Override
    public void onEvent(Object value) {
        App.runOnMainThread(new SelectionApplyRunnable(this, value));
    }
}
