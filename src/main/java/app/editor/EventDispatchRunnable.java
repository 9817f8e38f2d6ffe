/*
 * Main-thread step posted by PreviewSignalListener once it has signalled; it unregisters that
 * subscriber, so later prepared events no longer reach it.
 */
package app.editor;

public class EventDispatchRunnable implements Runnable {
    public final PreviewSignalListener owner;
    public final EventBus.Subscriber callback;

    public EventDispatchRunnable(PreviewSignalListener owner, EventBus.Subscriber callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void run() {
        EventBus.unregister(callback);
    }
}
