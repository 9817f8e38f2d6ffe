/*
 * Forwards each Long value of its event type to the main thread, where PlayheadRunnable moves the
 * owner's timeline scroll view to that position; other values are dropped.
 */
package app.editor.preview2;

import app.editor.EventBus;

import com.torletro.powerdirector.App;

public class PlayheadEventCallback extends EventBus.Subscriber {

    public final TimelineAutoScroller owner;


    public PlayheadEventCallback(TimelineAutoScroller owner, EventBus.EventType eventType) {
        super(eventType);
        this.owner = owner;
    }

    @Override
    public void onEvent(Object value) {
        if (!(value instanceof Long))
            return;

        App.runOnMainThread(new PlayheadRunnable(this, value));
    }

}
