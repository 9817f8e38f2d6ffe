/*
 * Main-thread step posted by PreviewWaitListener after it has signalled the waiting task; it
 * removes that subscriber from the event bus so it fires no further.
 */
package app.editor;

public class PreviewEventRunnable implements Runnable {
    public final PreviewWaitListener owner;
    public final EventBus.Subscriber callback;

    public PreviewEventRunnable(PreviewWaitListener owner, EventBus.Subscriber callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void run() {
        EventBus.unregister(callback);
    }
}
