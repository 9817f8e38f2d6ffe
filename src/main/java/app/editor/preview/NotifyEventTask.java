/*
 * Main-thread runnable posted by SignalEventListener after it signals. It unregisters the
 * subscriber held in event, which is that listener itself, so it stops getting further events.
 */
package app.editor.preview;

import app.editor.EventBus;

public class NotifyEventTask implements Runnable {

    public final SignalEventListener owner;
    public final EventBus.Subscriber event;

    public NotifyEventTask(SignalEventListener owner, EventBus.Subscriber event) {
        this.owner = owner;
        this.event = event;
    }

    @Override
    public void run() {
        EventBus.unregister(event);
    }
}
