/*
 * Event bus subscriber that hands each event's argument, unchanged, to the callback given at
 * construction.
 */
package app.editor;

public class ForwardingActionHandler extends EventBus.Subscriber {

    public final EventBus.Callback handler;

    public ForwardingActionHandler(EventBus.EventType eventType, EventBus.Callback handler) {
        super(eventType);
        this.handler = handler;
    }

    @Override
    public void onEvent(Object arg) {
        handler.onEvent(arg);
    }
}
