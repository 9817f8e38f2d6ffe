/*
 * Subscribes to one event-bus event type and, on each event, hands a PanZoomAction built with this
 * subscriber and its session to the main thread.
 */
package app.editor.preview2;

import app.editor.EventBus;

import com.torletro.powerdirector.App;

public class ApplyEffectCallback extends EventBus.Subscriber {
    public final EditorPanel session;

    public ApplyEffectCallback(EditorPanel session, EventBus.EventType eventType) {
        super(eventType);
        this.session = session;
    }

    @Override
    public void onEvent(Object argument) {
        App.runOnMainThread(new PanZoomAction(this));
    }
}
