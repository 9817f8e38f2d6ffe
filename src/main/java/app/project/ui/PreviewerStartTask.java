/*
 * Event bus subscriber that, on its event, posts a PreviewerStopTask to the main thread, which
 * marks the previewer's timeline ready.
 */
package app.project.ui;

import app.editor.EventBus;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.project.PreviewerActivity;

public class PreviewerStartTask extends EventBus.Subscriber {
    public final PreviewerActivity.PreviewEventHandler previewer;

    public PreviewerStartTask(PreviewerActivity.PreviewEventHandler previewEventHandler, EventBus.EventType eventType) {
        super(eventType);
        this.previewer = previewEventHandler;
    }

    @Override
    public void onEvent(Object event) {
        App.runOnMainThread(new PreviewerStopTask(this));
    }
}
