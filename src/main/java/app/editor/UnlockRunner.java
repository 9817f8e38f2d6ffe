/*
 * When run, removes a subscriber from EventBus; SignalHandler passes itself, so it is unregistered
 * after its first event.
 */
package app.editor;

public class UnlockRunner implements Runnable
{
    public final SignalHandler handler;
    public final EventBus.Subscriber subscriber;

    public UnlockRunner(SignalHandler signalHandler, EventBus.Subscriber subscriber)
    {
        handler = signalHandler;
        this.subscriber = subscriber;
    }

    @Override
    public void run()
    {
        EventBus.unregister(subscriber);
    }
}
