/*
 * Delivers one event to each subscriber of a set, on whichever thread runs it. postAsync runs it
 * on the bus thread. Raw entries are cast, so the set must hold only EventBus.Subscriber objects.
 */
package app.editor;

import java.util.Set;

public class EventDispatchRunnable2 implements Runnable {
    public final Object event;
    public final Set subscribers;

    public EventDispatchRunnable2(Set subscribers, Object event) {
        this.subscribers = subscribers;
        this.event = event;
    }

    @Override
    public void run() {
        for (final Object object : subscribers) {
            EventBus.Subscriber subscriber = (EventBus.Subscriber) object;
            subscriber.onEvent(event);
        }
    }
}
