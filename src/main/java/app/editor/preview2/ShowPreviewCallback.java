/*
 * Event-bus subscriber that, on each event of its type, posts a RefreshTimelineRunnable to the
 * main thread; the event argument is not passed on.
 */
package app.editor.preview2;

import app.editor.EventBus;

import com.torletro.powerdirector.App;

public class ShowPreviewCallback extends EventBus.Subscriber {
    public final EditorPanel session;

    public ShowPreviewCallback(EditorPanel session, EventBus.EventType eventType) {
        super(eventType);
        this.session = session;
    }

    @Override
    public void onEvent(Object argument) {
        App.runOnMainThread(new RefreshTimelineRunnable(this));
    }
}
