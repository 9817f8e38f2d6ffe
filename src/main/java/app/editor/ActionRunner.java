/*
 * When run, removes a subscriber from EventBus; LockSignalHandler passes itself, so it is
 * unregistered after its first event.
 */
package app.editor;

public class ActionRunner implements Runnable {
    public final LockSignalHandler handler;
    public final EventBus.Subscriber subscriber;

    public ActionRunner(LockSignalHandler lockSignalHandler, EventBus.Subscriber eventSubscriber)
    {
        handler = lockSignalHandler;
        subscriber = eventSubscriber;
    }

    @Override
    public void run()
    {
        EventBus.unregister(subscriber);
    }
}
