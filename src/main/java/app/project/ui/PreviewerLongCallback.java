/*
 * Event bus subscriber for the event type given at construction. Each event, whatever its value,
 * posts a PreviewerPlayRunnable to the main thread, and that runnable pauses the previewer
 * timeline.
 */
package app.project.ui;

import app.editor.EventBus;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.project.PreviewerActivity;

public class PreviewerLongCallback extends EventBus.Subscriber
{
    public final PreviewerActivity.PreviewEventHandler previewerHolder;

    public PreviewerLongCallback(PreviewerActivity.PreviewEventHandler holder, EventBus.EventType eventType) {
        super(eventType);
        previewerHolder = holder;
    }

    @Override
    public void onEvent(Object value) {
        App.runOnMainThread(new PreviewerPlayRunnable(this));
    }
}
