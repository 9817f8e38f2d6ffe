/*
 * Event bus subscriber that, when its event fires, seeks the previewer to time 0 if the timeline
 * is ready and then refreshes the playback controller's play state. It does this directly in
 * onEvent, without switching to the main thread.
 */
package app.project.ui;

import app.editor.EventBus;

import com.torletro.powerdirector.project.PreviewerActivity;

public class PreviewerReadyHandler extends EventBus.Subscriber {
    public final PreviewerActivity.PreviewEventHandler previewer;

    public PreviewerReadyHandler(PreviewerActivity.PreviewEventHandler previewEventHandler, EventBus.EventType eventType) {
        super(eventType);
        this.previewer = previewEventHandler;
    }

    @Override
    public void onEvent(Object event) {
        if (PreviewerActivity.isTimelineReady(this.previewer.activity)) {
            PreviewerActivity.seekTo(this.previewer, 0L, true);
        }
        PreviewerActivity.getPlaybackController(this.previewer.activity).updatePlayState();
    }
}
