/*
 * Event bus subscriber that forwards each event value to a PreviewerSeekPositionRunnable on the
 * main thread. That runnable applies the value as a seek position and checks its type, so no type
 * check happens here.
 */
package app.project.ui;

import app.editor.EventBus;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.project.PreviewerActivity;

public class PreviewerSeekCallback extends EventBus.Subscriber
{
    public final PreviewerActivity.PreviewEventHandler previewerHolder;

    public PreviewerSeekCallback(PreviewerActivity.PreviewEventHandler holder, EventBus.EventType eventType) {
        super(eventType);
        previewerHolder = holder;
    }

    @Override
    public void onEvent(Object value) {
        App.runOnMainThread(new PreviewerSeekPositionRunnable(this, value));
    }
}
