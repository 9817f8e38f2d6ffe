/*
 * Event bus subscriber that hands each event's payload to a PreviewerProgressEventTask on the main
 * thread, where it becomes a seek on the previewer.
 */
package app.project.ui;

import app.editor.EventBus;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.project.PreviewerActivity;

public class PreviewerProgressHandler extends EventBus.Subscriber {
    public final PreviewerActivity.PreviewEventHandler previewer;

    public PreviewerProgressHandler(PreviewerActivity.PreviewEventHandler previewEventHandler, EventBus.EventType eventType) {
        super(eventType);
        this.previewer = previewEventHandler;
    }

    @Override
    public void onEvent(Object event) {
        App.runOnMainThread(new PreviewerProgressEventTask(this, event));
    }
}
